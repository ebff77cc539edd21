/*
 * Registers a chain of seven ProtoMessage properties with DescriptorBuilder once, when the class
 * is initialized. The chain is built inside out: withProperty wraps new ConfigArg(1), each
 * enclosing nextTag call adds the next number from 2 up to 7, another withProperty wraps that, and
 * build takes the outermost result.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoders.DescriptorBuilder;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class BambooMessageEncoder implements Encoder {
    /**
     * Static initializers run in source order, so this instance exists before the registration
     * block runs. The class has no instance state, so one shared object serves every caller.
     */
    public static final BambooMessageEncoder INSTANCE = new BambooMessageEncoder();

    static {
        // Descriptors numbered 1 to 7.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                2)), 3)), 4)), 5)), 6)), 7)));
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
