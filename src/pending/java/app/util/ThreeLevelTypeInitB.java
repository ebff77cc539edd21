package app.util;

import app.util.StringFormatter;

/**
 * Same as ThreeLevelTypeInit: a() always throws, and the static block nests four levels tagged 2
 * to 4.
 */
public final class ThreeLevelTypeInitB implements u3.d {
    public static final ThreeLevelTypeInitB INSTANCE = new ThreeLevelTypeInitB();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the result of build is thrown away.
        StringFormatter.build(StringFormatter.property(
                CancelableTask.class, StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                        StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                StringFormatter.withTag(StringFormatter.property(CancelableTask.class,
                                        new BaseGalleryActivity(1)), 2)), 3)), 4)));
    }
}
