package app.protobuf;

/**
 * Closes a resource at the end of its use, the way Kotlin's {@code use} does: with the failure
 * that ended the use, a failure to close is added to it as suppressed and the first failure is
 * kept; without one, a failure to close is thrown. See {@link Preconditions#closeFinally}.
 */
public final class ResourceCloser {

    private ResourceCloser() {
    }

    /** Closes the resource; {@code cause} is the failure that ended its use, or null. */
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        // All three entry points call Preconditions.closeFinally, so they cannot drift apart. Any
        // change to how close failures are handled goes there.
        Preconditions.closeFinally(resource, cause);
    }

    /** Same as {@link #closeFinally(AutoCloseable, Throwable)}. */
    public static void closeWith(AutoCloseable resource, Throwable cause) {
        Preconditions.closeFinally(resource, cause);
    }

    /** Same as {@link #closeFinally(AutoCloseable, Throwable)}. */
    public static void closeSuppressed(AutoCloseable resource, Throwable cause) {
        Preconditions.closeFinally(resource, cause);
    }
}
