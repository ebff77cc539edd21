/*
 * Runs the target once when the message queue goes idle; returning false then removes this idle
 * handler from the queue.
 */
package app.task;

import android.os.MessageQueue;

public final class IdleListener implements MessageQueue.IdleHandler {
    public final ScheduledRunnable target;

    public IdleListener(ScheduledRunnable target) {
        this.target = target;
    }

    @Override
    public final boolean queueIdle() {
        target.cancelAndRun();
        return false;
    }
}
