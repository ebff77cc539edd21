package app.gallery.filter;

import app.util.StringFormatter;

/**
 * Log and error messages of the view models put together from fixed text around one value; the
 * concatenation is StringFormatter's.
 */
public final class Messages {
    private Messages() {
    }

    public static String build(String prefix, Object value) {
        return StringFormatter.concat(prefix, value);
    }

    public static String build(String prefix, Object value, String suffix) {
        return StringFormatter.concat(prefix, value, suffix);
    }
}
