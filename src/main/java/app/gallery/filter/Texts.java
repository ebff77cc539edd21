package app.gallery.filter;

import app.util.StringFormatter;

/**
 * Texts of the media operations put together from fixed text around one value (names of media
 * and media sources); the concatenation is StringFormatter's.
 */
public final class Texts {
    /**
     * The class holds static helpers only and is never instantiated.
     */
    private Texts() {
    }

    /**
     * Both overloads only forward to StringFormatter, so any change to spacing or formatting
     * belongs there.
     */
    public static String concat(String prefix, Object value) {
        return StringFormatter.concat(prefix, value);
    }

    public static String concat(String prefix, Object value, String suffix) {
        return StringFormatter.concat(prefix, value, suffix);
    }
}
