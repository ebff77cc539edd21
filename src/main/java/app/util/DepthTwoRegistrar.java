/*
 * Provides one shared Encoder whose class initialization builds a two-level ProtoMessage
 * descriptor. Its encode method never returns normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthTwoRegistrar implements Encoder {
    public static final DepthTwoRegistrar INSTANCE = new DepthTwoRegistrar();

    static {
        // The inner level carries ConfigArg(1), and nextTag attaches it with tag 2.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                                2)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // Wrong context type: ClassCastException; otherwise NullPointerException from throw
            // null.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
