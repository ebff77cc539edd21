/*
 * Null-safe equality: two nulls are equal, otherwise obj.equals(obj2) decides.
 */
package app.util;

public abstract class ObjectEquality {
    public static boolean equalsNullSafe(final Object obj, final Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }
}
