package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ClassBindingB implements Encoder {
    public static final ClassBindingB INSTANCE;
    
    static {
        INSTANCE = new ClassBindingB();
        // Runs once at class initialization. It registers a single binding of ProtoMessage
        // around ConfigArg(1), with no chained levels.
        DescriptorBuilder.build(DescriptorBuilder.withProperty((Class)ProtoMessage.class, new ConfigArg(1)));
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
