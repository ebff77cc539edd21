package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class TwoFieldMessageEncoder implements Encoder {
    /**
     * Shared stateless instance.
     */
    public static final TwoFieldMessageEncoder INSTANCE = new TwoFieldMessageEncoder();

    static {
        // Registers a description of ProtoMessage with nested tags 1, 2 and 3 once, when the class
        // is first loaded.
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
