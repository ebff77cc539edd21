package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StringFormatter {
    // Substitutes each "%s" in order; leftover arguments are appended in brackets.
    public static String format(final String str, final Object... array) {
        int i = 0;
        int length;
        while (true) {
            length = array.length;
            if (i >= length) {
                break;
            }
            final Object o = array[i];
            String string;
            if (o == null) {
                string = "null";
            }
            else {
                try {
                    string = o.toString();
                }
                catch (Exception ex) {
                    final String string2 = app.text.StringConcat.concat(o.getClass().getName(), "@", Integer.toHexString(System.identityHashCode(o)));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(string2), ex);
                    string = "<" + string2 + " threw " + ex.getClass().getName() + ">";
                }
            }
            // The array is overwritten in place with string forms, so an array passed explicitly
            // as the varargs is changed.
            array[i] = string;
            ++i;
        }
        // Capacity allows 16 characters per argument beyond the template. For example, a
        // 20-character template with 3 arguments starts at 68.
        final StringBuilder sb = new StringBuilder(str.length() + length * 16);
        int n = 0;
        int j;
        for (j = 0; j < array.length; ++j) {
            final int index = str.indexOf("%s", n);
            if (index == -1) {
                break;
            }
            sb.append(str, n, index);
            sb.append(array[j]);
            // Skip both characters of "%s" so the next search begins after it.
            n = index + 2;
        }
        sb.append(str, n, str.length());
        // Arguments without a matching "%s" are appended in brackets. For example, format("x=%s",
        // 1, 2) gives "x=1 [2]".
        if (j < array.length) {
            sb.append(" [");
            sb.append(array[j]);
            for (int k = j + 1; k < array.length; ++k) {
                sb.append(", ");
                sb.append(array[k]);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
