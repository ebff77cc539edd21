package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() always throws; its static block builds a two-level tagged property.
 */
public final class SingleTypeInitC implements u3.d {
    public static final SingleTypeInitC INSTANCE = new SingleTypeInitC();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the inner level is tagged 2.
        StringFormatter.build(StringFormatter.property(CancelableTask.class,
                StringFormatter.withTag(StringFormatter.property(CancelableTask.class, new BaseGalleryActivity(1))
                , 2)));
    }
}
