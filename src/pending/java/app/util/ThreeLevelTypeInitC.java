package app.util;

import app.util.StringFormatter;

/**
 * Same pattern: a() always throws, and the static block nests four property levels tagged 2 to 4.
 */
public final class ThreeLevelTypeInitC implements u3.d {
    public static final ThreeLevelTypeInitC INSTANCE = new ThreeLevelTypeInitC();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the value that is built is not stored.
        StringFormatter.build(StringFormatter.property(
                CancelableTask.class, StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                        StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                        new BaseGalleryActivity(1)), 2)), 3)), 4)));
    }
}
