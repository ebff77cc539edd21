/*
 * Formats text leniently. Each argument is first turned into a string without letting a failing
 * toString escape, then the template's %s markers are filled in order.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FormatUtils {
    /**
     * Overwrites the caller's args array in place with each element's string form. Placeholders
     * left over after the arguments run out stay literal, and unused arguments go in brackets. For
     * example, format("%s-%s", 1) gives "1-%s", and format("%s", 1, 2) gives "1 [2]".
     */
    public static String format(String template, Object... args) {
        int i = 0;
        for (int argIndex = 0; argIndex < args.length; argIndex++) {
            Object arg = args[argIndex];
            String strVal;
            if (arg == null) {
                strVal = "null";
            } else {
                try {
                    strVal = arg.toString();
                } catch (Exception e) {
                    String objectToString = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectToString), e);
                    strVal = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[argIndex] = strVal;
        }
        // The capacity guesses 16 characters per argument on top of the template length.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int templateStart = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            i++;
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());
        // Arguments without a placeholder are appended in brackets.
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i]);
            int extraIndex = i + 1;
            while (extraIndex < args.length) {
                builder.append(", ");
                builder.append(args[extraIndex]);
                extraIndex++;
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
