package app.util;

import app.util.StringFormatter;

/**
 * A u3.d whose a() always throws; its static block builds a single untagged property.
 */
public final class BareTypeInitB implements u3.d {
    public static final BareTypeInitB INSTANCE = new BareTypeInitB();

    @Override
    public final void a(Object value, Object context) {
        if (value == null) {
            u3.e_2 encoderContext = (u3.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the value that is built is discarded.
        StringFormatter.build(StringFormatter.property(CancelableTask.class,
                new BaseGalleryActivity(1)));
    }
}
