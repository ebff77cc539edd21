package app.tasks;

import android.os.Handler;
import android.os.Looper;

import app.task.TaskExecutor;

/**
 * Runs each command on the main thread by posting it to the main looper.
 */
public final class MainThreadExecutor implements TaskExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // This always posts, even when called on the main thread, so the command runs later and
        // never inline.
        handler.post(command);
    }
}
