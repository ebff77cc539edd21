/*
 * Walks the first size slots of array and throws NullPointerException naming the first null index.
 */
package app.util;

public abstract class ArrayChecks {
    public static void checkNoNulls(int size, Object[] array) {
        for (int i = 0; i < size; ++i) {
            if (array[i] == null) {
                throw new NullPointerException(app.util.StringFormatter.prefixed(i, "at index "));
            }
        }
    }
}
