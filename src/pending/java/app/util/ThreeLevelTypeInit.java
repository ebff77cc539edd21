package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() always throws; its static block nests four tagged property levels.
 */
public final class ThreeLevelTypeInit implements u3.d {
    public static final ThreeLevelTypeInit INSTANCE = new ThreeLevelTypeInit();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the tags 2, 3 and 4 go from the innermost level outward.
        StringFormatter.build(StringFormatter.property(
                CancelableTask.class, StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                        StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                        new BaseGalleryActivity(1)), 2)), 3)), 4)));
    }
}
