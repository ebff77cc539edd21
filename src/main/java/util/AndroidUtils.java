package util;

import android.os.Looper;

/**
 * Thread checks of the screens' main-thread-only work.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /** Fails when called off the main thread: the caller touches views and unsynchronized state. */
    public static void assertInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
