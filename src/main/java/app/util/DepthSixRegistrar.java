/*
 * Provides one shared Encoder instance whose class initialization builds a six-level nested
 * descriptor for ProtoMessage, and whose encode method never returns normally. The value returned
 * by build is not stored, so nothing in this class refers to the descriptor afterwards.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthSixRegistrar implements Encoder {
    /**
     * Static initializers run in textual order, so INSTANCE already exists by the time the
     * descriptor block below executes.
     */
    public static final DepthSixRegistrar INSTANCE = new DepthSixRegistrar();

    static {
        // Read the nesting from the inside out: the innermost withProperty carries ConfigArg(1),
        // and each enclosing level is joined by nextTag with tags 2 through 6, one tag per level.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(
                                        ProtoMessage.class,
                                        DescriptorBuilder.nextTag(
                                                DescriptorBuilder.withProperty(
                                                        ProtoMessage.class,
                                                        DescriptorBuilder.nextTag(
                                                                DescriptorBuilder.withProperty(
                                                                        ProtoMessage.class,
                                                                        DescriptorBuilder.nextTag(
                                                                                DescriptorBuilder.withProperty(
                                                                                        ProtoMessage.class,
                                                                                        DescriptorBuilder.nextTag(
                                                                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                                                                                                2)),
                                                                                3)),
                                                                4)),
                                                5)),
                                6)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // With a null target, the context is cast first. A non-null context of another type
            // throws ClassCastException; otherwise throw null raises NullPointerException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
