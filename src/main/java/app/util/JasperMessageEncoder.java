/*
 * Registers a single ProtoMessage property, made by withProperty around new ConfigArg(1) and
 * passed to DescriptorBuilder.build, when the class is initialized. It exposes one shared encoder
 * in INSTANCE.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoders.DescriptorBuilder;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class JasperMessageEncoder implements Encoder {
    public static final JasperMessageEncoder INSTANCE = new JasperMessageEncoder();

    static {
        // Single descriptor numbered 1.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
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
