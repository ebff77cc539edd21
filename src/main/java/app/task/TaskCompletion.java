/*
 * Callback that copies a finished task's state onto a task context. An error fails the context,
 * cancellation finishes it as cancelled, and otherwise it completes. Kind 0 also forwards a
 * non-null result through resolve, while any other kind completes without a result.
 */
package app.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;

public final class TaskCompletion implements Function0 {
    public final int kind;
    public final Task task;
    public final TaskContext context;

    public TaskCompletion(Task task, TaskContext context, int kind) {
        this.kind = kind;
        this.task = task;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                Task task = this.task;
                TaskContext context = this.context;
                Throwable error = task.error;

                // Error is checked before cancellation, so a task with an error fails the context
                // even if it also reports cancelled.
                if (error != null) {
                    context.fail(error);
                } else if (task.isCancelled()) {
                    context.succeed();
                } else {
                    Object result = task.getResult();
                    // A null result goes to complete, so resolve is only called with a non-null
                    // value.
                    if (result == null) {
                        context.complete();
                    } else {
                        Object value = task.getResult();
                        Preconditions.d(value);
                        context.resolve(value);
                    }
                }
                break;
            default:
                task = this.task;
                context = this.context;
                error = task.error;

                if (error != null) {
                    context.fail(error);
                } else if (task.isCancelled()) {
                    context.succeed();
                } else {
                    context.complete();
                }
        }

        return Unit.INSTANCE;
    }
}
