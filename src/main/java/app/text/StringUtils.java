package app.text;

/**
 * The app's own string checks that Kotlin's string functions (kotlin.text.StringsKt) do not offer
 * to Java callers. Callers use StringsKt directly for everything else.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        // This behaves exactly like isNullOrEmpty; both accept null.
        return text == null || text.length() == 0;
    }

    /** True for null or "". */
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Wraps an SQL selection in open and ")" and then closes the group the caller left open:
     * enclose("a = 1", "(") gives "(a = 1))".
     */
    public static String enclose(String selection, String open) {
        return open + selection + "))";
    }

    /**
     * The last name of a relative directory path: "DCIM/Camera/" and "DCIM/Camera" give
     * "Camera"; null when the path has no name ("", "/").
     */
    public static String nameOf(String relativePath) {
        if (relativePath == null) {
            return null;
        }
        int end = relativePath.length();
        // Trailing slashes are stripped first, so "DCIM//" gives "DCIM" and "///" gives null.
        while (end > 0 && relativePath.charAt(end - 1) == '/') {
            end--;
        }
        if (end == 0) {
            return null;
        }
        // For a single name lastIndexOf gives -1, so the +1 starts at 0: "Camera/" gives "Camera".
        return relativePath.substring(relativePath.lastIndexOf('/', end - 1) + 1, end);
    }
}
