package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() always throws: a NullPointerException when value is null, otherwise a
 * ClassCastException.
 */
public final class DeepChainedTypeInit implements u3.d {
    public static final DeepChainedTypeInit INSTANCE = new DeepChainedTypeInit();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; five property levels are nested, each wrapped by withTag with
        // tags 2 through 5.
        StringFormatter.build(
                StringFormatter.property(
                        CancelableTask.class,
                        StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                StringFormatter.withTag(StringFormatter.property(
                                        CancelableTask.class,
                                        StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                                StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                                        new BaseGalleryActivity(1)), 2)),
                                                3)), 4)), 5)
        ));
    }
}
