package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;

/**
 * Always-throwing encoder; its static block registers ClassMarker wrapped three levels deep with
 * tags 2, 3 and 4 from inner to outer.
 */
public final class NestedNullSafeEncoderTwo implements Encoder {
    public static final NestedNullSafeEncoderTwo INSTANCE = new NestedNullSafeEncoderTwo();

    static {
        StringFormatter.register(
                StringFormatter.wrap(
                        ClassMarker.class,
                        StringFormatter.tag(
                                StringFormatter.wrap(
                                        ClassMarker.class,
                                        StringFormatter.tag(
                                                StringFormatter.wrap(
                                                        ClassMarker.class,
                                                        StringFormatter.tag(
                                                                StringFormatter.wrap(ClassMarker.class, new ProtoTag(1)), 2)),
                                                3)),
                                4)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // Null gives NullPointerException via throw null, anything else ClassCastException.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
