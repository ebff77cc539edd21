package app.protobuf;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class SingleSchemaEncoder implements Encoder {
    public static final SingleSchemaEncoder INSTANCE = new SingleSchemaEncoder();

    static {
        // Builds one ClassMarker entry tagged with TagAnnotation(1).
        StringFormatter.build(
                StringFormatter.withEntry(ClassMarker.class, new TagAnnotation(1))
        );
    }

    /**
     * Null throws NullPointerException; anything else throws ClassCastException.
     */
    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
