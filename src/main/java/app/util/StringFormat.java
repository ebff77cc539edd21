/*
 * Builds a message by replacing each %s in the template with the next argument, left to right,
 * after converting each argument with lenientToString. Placeholders left over stay literal, and
 * extra arguments are appended in square brackets. No other % sequence is interpreted.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Lenient string formatting with {@code %s} placeholders. */
public abstract class StringFormat {

    public static String format(String template, Object... args) {
        for (int i = 0; i < args.length; i++) {
            // Each element of the args array is overwritten with its string form, so an array
            // passed in explicitly is changed.
            args[i] = lenientToString(args[i]);
        }

        int builderLength = template.length() + (args.length * 16);
        StringBuilder builder = new StringBuilder(builderLength);

        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    private static String lenientToString(Object o) {
        if (o == null) {
            return "null";
        }
        // A toString that throws is logged through java.util.logging. It is replaced by the class
        // name, the identity hash in hex and the exception's class name.
        try {
            return o.toString();
        } catch (Exception e) {
            // Default toString() behavior - see Object.toString()
            String objectToString =
                    o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings")
                    .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for " + objectToString, e);
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }
}
