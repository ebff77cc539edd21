/*
 * Stateless Encoder singleton. The class initializer builds a descriptor once without storing it,
 * and encode never returns normally.
 */
package app.util;

import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class TwoFieldMessageEncoderAlt implements Encoder {
    public static final TwoFieldMessageEncoderAlt INSTANCE = new TwoFieldMessageEncoderAlt();

    static {
        // Three nested withProperty calls on ProtoMessage start from ConfigArg(1), and nextTag
        // applies tags 2 then 3 moving outward.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)), 3)));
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
