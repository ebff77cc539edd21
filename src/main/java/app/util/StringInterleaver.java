/*
 * Alternates characters of two strings, starting with str: interleave("ace", "bd") gives "abcde".
 * str must be as long as str2 or one longer; any other difference throws IllegalArgumentException.
 */
package app.util;

public abstract class StringInterleaver {
    public static String interleave(final String str, final String str2) {
        final int length = str.length() - str2.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        final StringBuilder sb = new StringBuilder(str.length() + str2.length());
        for (int i = 0; i < str.length(); ++i) {
            sb.append(str.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
        }
        return sb.toString();
    }
}
