/*
 * Provides one shared Encoder instance whose class initialization builds a five-level nested
 * descriptor for ProtoMessage. Its encode method never returns normally. The value returned by
 * build is not stored anywhere in this class.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthFiveRegistrar implements Encoder {
    public static final DepthFiveRegistrar INSTANCE = new DepthFiveRegistrar();

    static {
        // Read the nesting from the inside out: the innermost withProperty carries ConfigArg(1),
        // and each enclosing level is attached through nextTag with tags 2, 3, 4 and then 5.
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
                                                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)),
                                                                                2)),
                                                                3)),
                                                4)),
                                5)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // A null target casts the context first, so a non-null context of another type throws
            // ClassCastException; any other context reaches throw null, which raises
            // NullPointerException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
