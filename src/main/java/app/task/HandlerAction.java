/*
 * Continuation that carries a source task's outcome to a target task bound to an Android Handler.
 * A cancelled source cancels the target, and a fault fails it with the source's error. Otherwise
 * the target is scheduled on the handler, with no executor, at default priority, with the captured
 * token. The constructor stores the same four values for every kind, and invoke behaves the same
 * for kind 0 and for any other kind.
 */
package app.task;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HandlerAction implements Function0 {
    public final int kind;
    public final Task source;
    public final Task target;
    public final Handler handler;
    public final CancellationToken token;

    public HandlerAction(Task source, Task target, Handler handler, CancellationToken token, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                TaskPriority priority = TaskPriority.LOWEST;
                this.source = source;
                this.target = target;
                this.handler = handler;
                this.token = token;
                break;
            default:
                priority = TaskPriority.LOWEST;
                this.source = source;
                this.target = target;
                this.handler = handler;
                this.token = token;
        }
    }

    @Override
    public final Object invoke() {
        Handler handler;
        int i = kind;
        Object obj = source;
        Task task = this.target;
        TaskPriority priority;
        CancellationToken token = this.token;
        switch (i) {
            case 0:
                // Priority is fixed at DEFAULT on this path whatever kind the action was built
                // with.
                priority = TaskPriority.DEFAULT;
                token = this.token;
                // Cancelled is checked before faulted, so cancellation wins if both hold.
                if (((Task)obj).isCancelled()) {
                    task.trySetResult(true, null, null);
                } else if (((Task)obj).isFaulted()) {
                    task.trySetResult(false, null, ((Task)obj).error);
                } else {
                    // The handler is read only on this path, so its value matters only when the
                    // source neither was cancelled nor faulted.
                    handler = this.handler;
                    task.schedule(null, handler, priority, token);
                }

                break;
            default:
                priority = TaskPriority.DEFAULT;
                token = this.token;
                if (((Task)obj).isCancelled()) {
                    task.trySetResult(true, null, null);
                } else if (((Task)obj).isFaulted()) {
                    task.trySetResult(false, null, ((Task)obj).error);
                } else {
                    handler = this.handler;
                    task.schedule(null, handler, priority, token);
                }
        }

        return Unit.INSTANCE;
    }
}
