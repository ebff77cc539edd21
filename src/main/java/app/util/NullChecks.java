/*
 * Checks the first i entries of array; the first null throws NullPointerException with a message
 * such as "at index 2".
 */
package app.util;

public abstract class NullChecks {
    public static void requireNonNullElements(final int i, final Object[] array) {
        for (int index = 0; index < i; index++) {
            if (array[index] == null) {
                throw new NullPointerException(app.util.StringFormatter.prefixed(index, "at index "));
            }
        }
    }
}
