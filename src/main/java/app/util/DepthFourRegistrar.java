/*
 * Provides one shared Encoder instance whose class initialization builds a four-level nested
 * descriptor for ProtoMessage. Its encode method never returns normally, and the built value is
 * not stored.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthFourRegistrar implements Encoder {
    public static final DepthFourRegistrar INSTANCE = new DepthFourRegistrar();

    static {
        // The innermost withProperty carries ConfigArg(1); each enclosing level is joined through
        // nextTag with tags 2, 3 and then 4.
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
                                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                                                                2)),
                                                3)),
                                4)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // A context of the wrong type ends in ClassCastException; otherwise throw null raises
            // NullPointerException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
