package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;

/**
 * Encoder whose encode never completes normally: a null value raises NullPointerException,
 * anything else ClassCastException.
 */
public final class NullSafeEncoder implements Encoder {

    public static final NullSafeEncoder INSTANCE = new NullSafeEncoder();

    static {
        StringFormatter.register(
                StringFormatter.wrap(
                        ClassMarker.class,
                        StringFormatter.tag(
                                StringFormatter.wrap(ClassMarker.class, new ProtoTag(1)), 2)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // throw null raises a NullPointerException, so null input fails differently from non-null
        // input.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
