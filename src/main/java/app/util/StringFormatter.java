package app.util;

import java.util.Iterator;
import java.util.List;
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
                    final String string2 = app.util.StringFormatter.concat(o.getClass().getName(), "@", Integer.toHexString(System.identityHashCode(o)));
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

    // String joining for log messages, exception texts and trace sections. The names are the ones
    // callers use; each group below builds the same string from its arguments in the order
    // given.

    // prefix + value: concat("count: ", 3) gives "count: 3".

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    public static String append(String prefix, Object value) {
        return prefix + value;
    }

    public static String appendNumber(String prefix, Object value) {
        return prefix + value;
    }

    public static String appendLong(String prefix, Object value) {
        return prefix + value;
    }

    // The same, with the value first: prefixed(3, "count: ") gives "count: 3".

    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    public static String prefixWith(Object value, String prefix) {
        return prefix + value;
    }

    public static String withKeyPrefix(Object value, String prefix) {
        return prefix + value;
    }

    public static String prefixedValue(Object value, String prefix) {
        return prefix + value;
    }

    public static String concatValue(Object value, String prefix) {
        return prefix + value;
    }

    public static String concatItem(Object value, String prefix) {
        return prefix + value;
    }

    public static String concatObject(Object value, String prefix) {
        return prefix + value;
    }

    public static String appendValue(Object value, String prefix) {
        return prefix + value;
    }

    public static String appendKey(Object value, String prefix) {
        return prefix + value;
    }

    public static String formatUri(Object uri, String prefix) {
        return prefix + uri;
    }

    // prefix + value + suffix: concat("media ", 7, " not found") gives "media 7 not found".

    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String between(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String enclose(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    // The same, with the value first: surround(7, "media ", " not found") gives
    // "media 7 not found".

    public static String surround(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String surrounded(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String wrap(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String wrapNumber(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String wrapLong(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String h(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** prefix + count + suffix, the count last: wrapCount("drop ", " media", 3) gives "drop 3 media". */
    public static String wrapCount(String prefix, String suffix, Object count) {
        return prefix + count + suffix;
    }

    public static String concat(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }

    public static String concat(String first, Object second, String third, Object fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    /** prefix + first + separator + second: concatPair(3, 4, "size: ", "x") gives "size: 3x4". */
    public static String concatPair(Object first, Object second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    // Finishes a started builder: its text + value + suffix.

    public static String concat(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String finish(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Empties the builder so it can be reused. */
    public static void clear(StringBuilder builder) {
        builder.setLength(0);
    }

    /** A builder holding prefix + value + suffix, left open for more parts. */
    public static StringBuilder wrapBuilder(Object value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** A builder holding first + second + third + fourth + fifth, left open for more parts. */
    public static StringBuilder newBuilder(String first, Object second, String third, Object fourth, String fifth) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        builder.append(fifth);
        return builder;
    }

    /** Appends first + second + third + fourth to builder and returns it. */
    public static StringBuilder append(StringBuilder builder, Object first, String second, Object third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }

    /**
     * Begins a trace section named prefix + count + suffix; the caller ends it with
     * Trace.endSection(). The last argument names the section parameter and is not used.
     */
    public static void beginCountSection(int count, String prefix, String suffix, String parameterName) {
        android.os.Trace.beginSection(prefix + count + suffix);
    }

    /**
     * Logs message at priority under the owner's tag: "NTGallery_" (as TaskUtils.tag makes it)
     * followed by the simple name of the owner's class, the log tag of the project's fragments
     * and view-models.
     */
    public static void log(Object owner, int priority, String message) {
        android.util.Log.println(priority, "NTGallery_" + owner.getClass().getSimpleName(), message);
    }

    /** Logs prefix + value as a warning under the tag made from name. */
    public static void warn(String prefix, String name, Object value) {
        android.util.Log.println(android.util.Log.WARN, "NTGallery_" + name, prefix + value);
    }

    /**
     * Computes the bundle keys of the given field numbers (the number in base 36), as the static
     * initializers of the parcelable models did; the keys themselves are not kept.
     */
    public static void fieldKeys(int first, int second, int third, int fourth, int fifth) {
        Integer.toString(first, Character.MAX_RADIX);
        Integer.toString(second, Character.MAX_RADIX);
        Integer.toString(third, Character.MAX_RADIX);
        Integer.toString(fourth, Character.MAX_RADIX);
        Integer.toString(fifth, Character.MAX_RADIX);
    }
    /** The prefix followed by the value: describe(key, "open ") gives "open " + key. */
    public static String describe(Object value, String prefix) {
        return prefix + value;
    }

    /** An iterator over the entries of an enum (the second argument is the same list). */
    public static Iterator iterate(List entries, List same) {
        return entries.iterator();
    }

    /** Same as {@link #iterate(List, List)}. */
    public static Iterator iteratorOf(List entries, List same) {
        return iterate(entries, same);
    }

    /** Same as {@link #iterate(List, List)}. */
    public static Iterator enumIterator(List entries, List same) {
        return iterate(entries, same);
    }

    /** Same as {@link #iterate(List, List)}. */
    public static Iterator newEnumIterator(List entries, List same) {
        return iterate(entries, same);
    }

    /** Same as {@link #iterate(List, List)}. */
    public static Iterator iterateEntries(List entries, List same) {
        return iterate(entries, same);
    }
}
