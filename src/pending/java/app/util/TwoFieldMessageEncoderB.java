package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class TwoFieldMessageEncoderB implements Encoder {
    /**
     * Shared stateless instance.
     */
    public static final TwoFieldMessageEncoderB INSTANCE = new TwoFieldMessageEncoderB();

    static {
        // Registers a ProtoMessage description with nested tags 1 to 3 once, at class load.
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
