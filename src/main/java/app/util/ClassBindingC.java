package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ClassBindingC implements Encoder {
    public static final ClassBindingC INSTANCE;
    
    static {
        INSTANCE = new ClassBindingC();
        // Runs once at class initialization, after INSTANCE is set. It registers ProtoMessage
        // bound three levels deep, chained with 2 and 3 around ConfigArg(1).
        DescriptorBuilder.build(DescriptorBuilder.withProperty((Class)ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty((Class)ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty((Class)ProtoMessage.class, new ConfigArg(1)), 2)), 3)));
    }
    
    @Override
    public final void encode(final Object o, final Object o2) {
        if (o == null) {
            final EncoderContext context = (EncoderContext)o2;
            throw null;
        }
        throw new ClassCastException();
    }
}
