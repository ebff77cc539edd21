package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class TwoFieldMessageEncoderAlt implements Encoder {
    /**
     * Shared stateless instance.
     */
    public static final TwoFieldMessageEncoderAlt INSTANCE = new TwoFieldMessageEncoderAlt();

    static {
        // Registers the same ProtoMessage description with tags 1 to 3 as the two-field encoder,
        // once, at class load.
        StringFormatter.register(StringFormatter.describe(ProtoMessage.class, StringFormatter.tag(StringFormatter.describe(ProtoMessage.class, StringFormatter.tag(StringFormatter.describe(ProtoMessage.class, new FieldTag(1)), 2)), 3)));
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
