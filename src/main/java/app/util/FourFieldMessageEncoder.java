/*
 * Stateless Encoder singleton. The class initializer builds a descriptor once, when the class is
 * first initialized, and does not keep the result. encode never returns normally, so INSTANCE is
 * the only state the class holds.
 */
package app.util;

import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class FourFieldMessageEncoder implements Encoder {
    public static final FourFieldMessageEncoder INSTANCE = new FourFieldMessageEncoder();

    static {
        // Five nested withProperty calls on ProtoMessage, starting from ConfigArg(1), with nextTag
        // applying tags 2 through 5 from the innermost call outward.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Always fails: a null value throws NullPointerException, any other value ClassCastException.
        if (value == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
