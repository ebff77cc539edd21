package app.protobuf;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The languages (ISO 639 codes) for which the gallery picks a typeface of its own when the system
 * cannot say: its Latin display face covers the Latin-script languages below; Cyrillic and Greek
 * text is set in the serif face.
 */
public final class FontLocales {

    /**
     * Holds only the two lists. They contain lower-case ISO 639 codes, so look-ups must use
     * lower-case language codes; "nb", "nn" and "no" are all listed.
     */
    private FontLocales() {
    }

    /** Languages written in Latin script that the display face covers. */
    public static final ArrayList nTypeLanguages = new ArrayList(Arrays.asList(
            "en", "de", "fr", "es", "it", "pt", "nl", "sv", "da", "nb", "no", "nn", "fi", "is",
            "pl", "cs", "sk", "hu", "ro", "hr", "sl", "bs", "sq", "et", "lv", "lt", "tr", "az",
            "id", "ms", "tl", "fil", "sw", "af", "ca", "eu", "gl", "ga", "cy", "mt", "lb", "vi"));

    /** Languages written in Cyrillic or Greek script, set in the serif face. */
    public static final ArrayList notoSerifLanguages = new ArrayList(Arrays.asList(
            "ru", "uk", "be", "bg", "mk", "sr", "kk", "ky", "mn", "tg", "el"));
}
