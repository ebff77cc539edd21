package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() always throws; its static block builds one property with no tag.
 */
public final class BareTypeInit implements u3.d {
    public static final BareTypeInit INSTANCE = new BareTypeInit();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the result is thrown away.
        StringFormatter.build(
                StringFormatter.property(CancelableTask.class, new BaseGalleryActivity(1)));

    }
}
