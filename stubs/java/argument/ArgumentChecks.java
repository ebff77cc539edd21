/*
 * Stand-in for Play services' argument check (com.google.android.gms.common.internal.Preconditions
 * .checkArgument, not served by the registry): throws IllegalArgumentException with the message
 * when the condition does not hold.
 */
package argument;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
