package app.protobuf;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class MultiSchemaEncoder implements Encoder {
    public static final MultiSchemaEncoder INSTANCE = new MultiSchemaEncoder();

    static {
        // Entries nest innermost first. The classA entry carries TagAnnotation(1), and each
        // enclosing withTag adds 2, 3 and then 4 around a further ClassMarker entry.
        Class classA = ClassMarker.class;
        Class classB = ClassMarker.class;

        Class classC = ClassMarker.class;
        StringFormatter.build(StringFormatter.withEntry(
                ClassMarker.class,
                StringFormatter.withTag(
                        StringFormatter.withEntry(
                                classC,
                                StringFormatter.withTag(
                                        StringFormatter.withEntry(
                                                classB,
                                                StringFormatter.withTag(
                                                        StringFormatter.withEntry(classA, new TagAnnotation(1)),
                                                        2
                                                )
                                        ),
                                        3
                                )
                        ),
                        4
                )
        ));
    }

    /**
     * A null value ends in a NullPointerException from throw null. Any other value ends in a
     * ClassCastException, so no call returns normally.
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
