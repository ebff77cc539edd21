/*
 * Provides one shared Encoder whose class initialization builds a three-level nested ProtoMessage
 * descriptor. Its encode method never returns normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthThreeRegistrar implements Encoder {
    public static final DepthThreeRegistrar INSTANCE = new DepthThreeRegistrar();

    static {
        // The innermost level carries ConfigArg(1), and the outer levels are joined by nextTag
        // with tags 2 and 3.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(
                                        ProtoMessage.class,
                                        DescriptorBuilder.nextTag(
                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                                                2)),
                                3)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // A wrongly typed context throws ClassCastException; otherwise throw null raises
            // NullPointerException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
