package app.base;

import android.util.Log;

/**
 * State checks and error logging of the player and decoder code: a failed check throws, an error
 * is logged with its cause.
 */
public final class Logger2 {
    private Logger2() {
    }

    /** Throws IllegalArgumentException when the argument check fails. */
    public static void check(boolean expression) {
        if (!expression) {
            // The exception carries no message, so only the stack trace points at the failed
            // check.
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalStateException when the state check fails. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        // The throwable's stack trace is logged after the message.
        Log.e(tag, message, throwable);
    }
}
