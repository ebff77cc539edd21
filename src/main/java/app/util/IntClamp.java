/*
 * Clamps n into [n2, n3]: clamp(12, 0, 10) gives 10, clamp(-3, 0, 10) gives 0.
 */
package app.util;

public abstract class IntClamp {
    public static int clamp(final int n, final int n2, final int n3) {
        if (n < n2) {
            return n2;
        }
        if (n > n3) {
            return n3;
        }
        return n;
    }
}
