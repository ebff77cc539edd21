package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() never returns normally; its static block builds two nested property levels.
 */
public final class SingleTypeInit implements u3.d {
    public static final SingleTypeInit INSTANCE = new SingleTypeInit();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load: the inner property is tagged 2 and then wrapped in a single
        // outer property.
        StringFormatter.build(
                StringFormatter.property(CancelableTask.class,
                        StringFormatter.withTag(StringFormatter.property(
                                CancelableTask.class, new BaseGalleryActivity(1)), 2))
        );

    }
}
