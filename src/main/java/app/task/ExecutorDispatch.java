/*
 * Runnable bound to an executor. Kind 0 asks TaskUtils to try running a waiting task for that
 * executor at the lowest priority; any other kind asks it to release the tasks held for that
 * executor.
 */
package app.task;

import java.util.concurrent.Executor;

import app.collection.TaskUtils;

public final class ExecutorDispatch implements Runnable {
    public final int kind;
    public final Executor executor;

    public ExecutorDispatch(Executor executor, int kind) {
        this.kind = kind;
        this.executor = executor;
    }

    @Override
    public final void run() {
        int i = kind;
        Object obj = executor;
        switch (i) {
            case 0:
                OwnerTrackingLock lock = Task.sharedLock;
                TaskUtils.tryRunTask((Executor)obj, TaskPriority.LOWEST);
                break;
            default:
                lock = Task.sharedLock;
                TaskUtils.releaseTasksFor((Executor)obj);
        }
    }
}
