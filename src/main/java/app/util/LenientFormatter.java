/*
 * Builds a message by putting the arguments, in order, into each %s of a template, after turning
 * every argument into a string in a way that cannot throw; the caller's argument array is
 * overwritten with those strings. Arguments left over once the placeholders run out are appended
 * in square brackets.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LenientFormatter {
    /**
     * Example: ("a %s b %s", 1, 2, 3) gives "a 1 b 2 [3]", while ("%s and %s", 1) gives "1 and
     * %s", since a placeholder with no argument stays as text.
     */
    public static String formatLenient(String template, Object... objArr) {
        int i = 0;
        int argIndex = 0;
        int length;
        while (true) {
            length = objArr.length;
            if (argIndex >= length) break;
            Object arg = objArr[argIndex];
            String invoke;
            if (arg == null) {
                invoke = "null";
            } else {
                try {
                    invoke = arg.toString();
                } catch (Exception e) {
                    // A toString that throws is replaced by a class-name@identity-hash label,
                    // logged at WARNING with the exception, and rendered as "<label threw
                    // ExceptionClassName>".
                    String str = arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));
                    Logger logger = Logger.getLogger("com.google.common.base.Strings");
                    String str2 = "Exception during lenientFormat for ".concat(str);
                    Level level = Level.WARNING;
                    logger.logp(level, "com.google.common.base.Strings", "lenientToString", str2, (Throwable) e);
                    invoke = "<" + str + " threw " + e.getClass().getName() + ">";
                }
            }
            objArr[argIndex] = invoke;
            argIndex++;
        }
        int templateLength = template.length();
        // The capacity allows 16 characters per argument on top of the template length.
        StringBuilder sb = new StringBuilder(templateLength + (length * 16));
        int start = 0;
        int length2;
        while (true) {
            length2 = objArr.length;
            if (i >= length2) break;
            // The search runs over template, not sb, and resumes two characters past each match,
            // so "%s" inside a substituted argument is never treated as a placeholder.
            int indexOf = template.indexOf("%s", start);
            if (indexOf == -1) break;
            sb.append(template, start, indexOf);
            sb.append(objArr[i]);
            i++;
            start = indexOf + 2;
        }
        sb.append(template, start, template.length());
        // If i is still below the argument count, the placeholders ran out first, and the
        // remaining arguments are joined with ", ".
        if (i < length2) {
            sb.append(" [");
            sb.append(objArr[i]);
            for (int i4 = i + 1; i4 < objArr.length; i4++) {
                sb.append(", ");
                sb.append(objArr[i4]);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
