package app.util;

/**
 * Common prefix of two character sequences, optionally ignoring case; a prefix never ends in the
 * middle of a surrogate pair.
 */
public final class PrefixUtils {

    private PrefixUtils() {
    }

    public static String commonPrefix(CharSequence first, CharSequence second, boolean ignoreCase) {
        int limit = Math.min(first.length(), second.length());
        int i = 0;
        while (i < limit && charsEqual(first.charAt(i), second.charAt(i), ignoreCase)) {
            i++;
        }
        if (i > 0 && (Character.isHighSurrogate(first.charAt(i - 1))
                || Character.isHighSurrogate(second.charAt(i - 1)))) {
            i--;
        }
        return first.subSequence(0, i).toString();
    }

    private static boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }
}
