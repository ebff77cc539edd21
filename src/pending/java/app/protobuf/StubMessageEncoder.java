package app.protobuf;

import app.encoding.Encoder;
import app.encoding.EncoderContext;

import app.util.StringFormatter;

public final class StubMessageEncoder implements Encoder {

    public static final StubMessageEncoder INSTANCE = new StubMessageEncoder();

    @Override
    public final void encode(Object obj, Object ctx) {
        // Any non-null message fails the type cast; a null one fails on first access.
        if (obj == null) {
            EncoderContext dataEncoder = (EncoderContext) ctx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {

        // Builds and freezes a tagged property map when the class loads; the result is not stored.
        StringFormatter.freeze(StringFormatter.mapOf(ClassMarker.class,

                new ConstantHolder(1)));
    }
}
