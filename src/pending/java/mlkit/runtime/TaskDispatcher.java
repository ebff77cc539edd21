/*
 * Provides a lazily created singleton whose LooperHandler runs on a dedicated "MLHandler"
 * HandlerThread. A static helper runs a callable on BackgroundExecutor and returns the PendingTask
 * that tracks it.
 */
package mlkit.runtime;

import android.os.HandlerThread;
import android.os.Looper;

import app.handler.LooperHandler;
import app.runner.CallableRunner;
import app.tasks.PendingTask;
import app.tasks.PendingTaskSource;

import java.util.concurrent.Callable;

public final class TaskDispatcher {
    public static final Object lock = new Object();
    public static TaskDispatcher instance = null;
    public final LooperHandler handler;

    public TaskDispatcher(Looper looper) {
        LooperHandler looperHandler = new LooperHandler(looper);
        Looper.getMainLooper();
        this.handler = looperHandler;
    }

    public static TaskDispatcher getInstance() {
        TaskDispatcher dispatcher;
        synchronized (lock) {
            // The thread is created and started under the lock, so only one MLHandler thread is
            // made. getLooper waits until the started thread has prepared its looper.
            if (instance == null) {
                HandlerThread handlerThread = new HandlerThread("MLHandler", 9);
                handlerThread.start();
                instance = new TaskDispatcher(handlerThread.getLooper());
            }
            dispatcher = instance;
        }
        return dispatcher;
    }

    public static PendingTask runInBackground(Callable callable) {
        PendingTaskSource taskSource = new PendingTaskSource();
        CallableRunner runner = new CallableRunner(callable, taskSource, 2, false);
        BackgroundExecutor.INSTANCE.execute(runner);
        return taskSource.task;
    }
}
