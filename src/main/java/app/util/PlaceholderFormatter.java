/*
 * Joins the text before the first "%s", the argument, and the text after it into a StringBuilder.
 * Whether a space goes on each side depends on the characters that meet there, tested with
 * CjkCharUtil. Only that first "%s" is replaced; a later one stays literal in the suffix.
 */
package app.util;

import java.util.Arrays;

import app.protobuf.Preconditions;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public abstract class PlaceholderFormatter {

    // Substitutes the first "%s", adding spaces around the value except between CJK characters.
    public static final CharSequence fillPlaceholder(String format, String argument) {
        int index = StringsKt.indexOf(format, "%s", 0, false);
        // With no "%s", String.format runs on the whole format with the argument as its only
        // parameter, and a String is returned rather than a StringBuilder.
        if (index < 0) {
            return String.format(format.toString(), Arrays.copyOf(new Object[]{argument}, 1));
        }
        IntRange prefixRange = Preconditions.until(0, index);
        Preconditions.checkNotNull(prefixRange, "range");
        CharSequence prefix = format.subSequence(prefixRange.getStart(), prefixRange.getEndInclusive() + 1);
        IntRange suffixRange = Preconditions.until(index + 2, format.length());
        Preconditions.checkNotNull(suffixRange, "range");
        CharSequence suffix = format.subSequence(suffixRange.getStart(), suffixRange.getEndInclusive() + 1);
        String text;
        // A null argument becomes the empty string, which always gets the leading space because
        // there is no first char to test.
        String string = (argument == null || (text = argument.toString()) == null) ? "" : text;
        StringBuilder sb = new StringBuilder(prefix);
        Preconditions.checkNotNull(prefix, "<this>");
        boolean endsWithCjk = prefix.length() > 0 && CjkCharUtil.isCjkCharacter(prefix.charAt(prefix.length() - 1));
        // For example, format "共%s张" with "5": "共" is CJK but "5" is not, so spaces are added
        // before and after, giving "共 5 张". With "三", both spaces are dropped, giving "共三张". An
        // empty prefix still gets the space, so "%s" with "x" gives " x".
        if (!endsWithCjk || string.length() <= 0 || !CjkCharUtil.isCjkCharacter(string.charAt(0))) {
            sb.append(' ');
        }
        sb.append(string);
        // Nothing after "%s" means no trailing space and no suffix.
        if (suffix.length() > 0) {
            if (string.length() <= 0 || !CjkCharUtil.isCjkCharacter(string.charAt(string.length() - 1)) || suffix.length() <= 0 || !CjkCharUtil.isCjkCharacter(suffix.charAt(0))) {
                sb.append(' ');
            }
            sb.append(suffix);
        }
        return sb;
    }
}
