/*
 * Continuation that passes a source task's outcome to a target task and, on success, schedules the
 * target on the source's executor and post handler. A cancelled source cancels the target, and a
 * faulted one fails it with the source's error. Scheduling uses default priority and the captured
 * token. Both kinds store the same fields and run the same steps.
 */
package app.task;

import android.os.Handler;

import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskAction implements Function0 {
    public final int kind;
    public final Task source;
    public final Task target;
    public final CancellationToken token;

    public TaskAction(Task source, Task target, CancellationToken token, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                TaskPriority priority = TaskPriority.LOWEST;
                this.source = source;
                this.target = target;
                this.token = token;
                break;
            default:
                priority = TaskPriority.LOWEST;
                this.source = source;
                this.target = target;
                this.token = token;
        }
    }

    @Override
    public final Object invoke() {
        Executor executor;
        Handler handler;
        int i = kind;
        Object obj = source;
        Task task = this.target;
        TaskPriority priority;
        CancellationToken token = this.token;
        switch (i) {
            case 0:
                priority = TaskPriority.DEFAULT;
                token = this.token;
                // Cancelled is tested first, so it takes precedence over a fault.
                if (((Task)obj).isCancelled()) {
                    task.trySetResult(true, null, null);
                } else if (((Task)obj).isFaulted()) {
                    task.trySetResult(false, null, ((Task)obj).error);
                } else {
                    // The source's executor and handler are read when invoke runs rather than when
                    // the action was built; either may be null.
                    executor = ((Task)obj).executor;
                    handler = ((Task)obj).postHandler;

                    task.schedule(executor, handler, priority, token);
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
                    executor = ((Task)obj).executor;
                    handler = ((Task)obj).postHandler;

                    task.schedule(executor, handler, priority, token);
                }
        }

        return Unit.INSTANCE;
    }
}
