package app.gallery.filter;

import app.media2.Type;

import java.util.Locale;

/**
 * Names of the media types as the search shows them and reads them back as keywords: the
 * constant's words in sentence case ("Slow motion", "Timelapse"); short single-word constants are
 * abbreviations and stay as they are ("HDR", "RAW").
 */
public final class MediaTypeNames {
    private MediaTypeNames() {
    }

    public static String nameOf(Type type) {
        String constant = type.name();
        if (constant.indexOf('_') < 0 && constant.length() <= 3) {
            return constant;
        }
        String words = constant.replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /**
     * The type whose name equals the keyword, ignoring case and surrounding blanks, or null.
     */
    public static Type typeOf(String keyword) {
        String text = keyword.trim();
        for (Type type : Type.values()) {
            if (nameOf(type).equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
