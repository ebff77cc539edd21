/*
 * Registers five nested ProtoMessage properties with DescriptorBuilder during class
 * initialization. withProperty first wraps new ConfigArg(1). Each outer nextTag then adds a number
 * from 2 to 5 and is wrapped by another withProperty, and build is applied to the final, outermost
 * value.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoders.DescriptorBuilder;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class KelpMessageEncoder implements Encoder {
    /**
     * Assigned before the static block runs, since static initializers execute in source order.
     * The class keeps no state, so every caller shares it.
     */
    public static final KelpMessageEncoder INSTANCE = new KelpMessageEncoder();

    static {
        // Descriptors numbered 1 to 5.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
