package app.text;

import android.os.Trace;
import android.util.Log;

/**
 * Small string-joining helpers for log messages, exception texts and trace sections, plus the
 * logging shortcut that tags a message with its owner's class name.
 */
public final class StringConcat {

    private StringConcat() {
    }

    /** prefix + value, for example prefixed(3, "count: ") gives "count: 3". */
    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concat(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }

    public static String concat(String first, Object second, String third, Object fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    /** prefix + first + separator + second, for example ("size: ", "x") gives "size: 3x4". */
    public static String concatPair(Object first, Object second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    /** prefix + value + suffix, with the number first as most callers pass it. */
    public static String wrapLong(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Like wrapLong, but leaves the builder open for more parts. */
    public static StringBuilder wrapBuilder(long value, String prefix, String suffix) {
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
        Trace.beginSection(prefix + count + suffix);
    }

    /**
     * Logs message at priority under the owner's tag, the "NTGallery_" prefix (as TaskUtils.tag
     * makes it) followed by the simple name of the owner's class, which is the log tag of the
     * project's fragments and view-models.
     */
    public static void log(Object owner, int priority, String message) {
        Log.println(priority, "NTGallery_" + owner.getClass().getSimpleName(), message);
    }

    /** Logs prefix + value as a warning under the tag made from name. */
    public static void warn(String prefix, String name, Object value) {
        Log.println(Log.WARN, "NTGallery_" + name, prefix + value);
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
}
