package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class StrictEncoder implements Encoder {
    public static final StrictEncoder INSTANCE = new StrictEncoder();

    static {
        // Registration happens once, when the class is first initialised.
        StringFormatter.register(StringFormatter.entryFor(ClassMarker.class, new ConstantHolder(1)));
    }

    @Override
    public final void encode(Object obj, Object dataEncoder) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) dataEncoder;
            throw null;
        }
        throw new ClassCastException();
    }
}
