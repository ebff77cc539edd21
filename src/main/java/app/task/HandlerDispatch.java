/*
 * Runnable bound to a Handler that forwards to TaskUtils. Kind 0 tries to run a waiting task for
 * the handler at HIGH priority, kind 1 does the same at LOWEST, and any other kind releases the
 * tasks held for that handler.
 */
package app.task;

import android.os.Handler;

import app.collection.TaskUtils;

public final class HandlerDispatch implements Runnable {
    public final int kind;
    public final Handler handler;

    public HandlerDispatch(Handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void run() {
        OwnerTrackingLock sharedLock;
        int i = kind;
        Object obj = handler;
        switch (i) {
            case 0:
                sharedLock = Task.sharedLock;
                TaskUtils.tryRunTask((Handler)obj, TaskPriority.HIGH);
                break;
            case 1:
                sharedLock = Task.sharedLock;
                TaskUtils.tryRunTask((Handler)obj, TaskPriority.LOWEST);
                break;
            default:
                sharedLock = Task.sharedLock;
                TaskUtils.releaseTasksFor((Handler)obj);
        }
    }
}
