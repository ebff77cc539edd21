/*
 * A singleton Encoder. Loading the class sets INSTANCE and then builds a two-level ProtoMessage
 * descriptor through DescriptorBuilder, so that work runs once, on first use of the class.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ClassBindingD implements Encoder {
    public static final ClassBindingD INSTANCE;
    
    static {
        INSTANCE = new ClassBindingD();
        // Runs once at class initialization. It registers ProtoMessage bound two levels deep,
        // chained with 2 around ConfigArg(1).
        DescriptorBuilder.build(DescriptorBuilder.withProperty((Class)ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty((Class)ProtoMessage.class, new ConfigArg(1)), 2)));
    }
    
    @Override
    public final void encode(final Object o, final Object o2) {
        // encode never returns normally: every path ends in a throw, whatever o and o2 are.
        if (o == null) {
            final EncoderContext context = (EncoderContext)o2;
            throw null;
        }
        throw new ClassCastException();
    }
}
