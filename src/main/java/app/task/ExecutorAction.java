/*
 * Continuation that carries a source task's outcome to a target task. A cancelled source cancels
 * the target, and a faulted source fails it with the same error. Otherwise the target is scheduled
 * on the captured executor with the captured priority and token. Both kind branches behave alike.
 */
package app.task;

import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExecutorAction implements Function0 {
    public final int kind;
    public final Task source;
    public final Task target;
    public final Executor executor;
    public final TaskPriority priority;
    public final CancellationToken token;

    public ExecutorAction(Task source, Task target, Executor executor, TaskPriority priority, CancellationToken token, int kind) {
        this.kind = kind;

        this.source = source;
        this.target = target;
        this.executor = executor;
        this.priority = priority;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        int i = kind;

        Task source = this.source;
        Task target = this.target;

        Executor executor = this.executor;
        TaskPriority priority = this.priority;
        CancellationToken token = this.token;

        switch (i) {
            case 0:
                // The cancelled check comes first, so cancellation wins if both checks would pass.
                if (source.isCancelled()) {
                    target.trySetResult(true, null, null);
                } else if (source.isFaulted()) {
                    target.trySetResult(false, null, source.error);
                } else {
                    // A null handler is passed, so the executor is the only dispatch target given
                    // to schedule.
                    target.schedule(executor, null, priority, token);
                }
                break;
            default:
                if (source.isCancelled()) {
                    target.trySetResult(true, null, null);
                } else if (source.isFaulted()) {
                    target.trySetResult(false, null, source.error);
                } else {
                    target.schedule(executor, null, priority, token);
                }
        }

        return Unit.INSTANCE;
    }
}
