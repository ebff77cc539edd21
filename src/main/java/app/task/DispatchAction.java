/*
 * Callback that finishes a task context in a way chosen by kind. Kind 0 hands completion to the
 * task's default handler if it has one, otherwise to its default executor, each time wrapping the
 * context in a DeferredCallbackRunner. If neither exists, it finishes the context as cancelled on
 * the spot. Any other kind finishes the context at once: it fails with the task's error if there
 * is one, else it completes with no result.
 */
package app.task;

import android.os.Handler;

import java.util.concurrent.Executor;

import app.media2.DeferredCallbackRunner;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatchAction implements Function0 {
    public final int kind;
    public final TaskContext context;

    public DispatchAction(int kind, TaskContext context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                TaskContext context = this.context;
                Task task = context.task;

                Handler defaultHandler = task.defaultHandler;
                // The handler takes precedence: a task with both a handler and an executor posts a
                // kind 2 runner to the handler and never uses the executor.
                if (defaultHandler != null) {
                    DeferredCallbackRunner runner = new DeferredCallbackRunner(2, context);
                    defaultHandler.post(runner);
                } else {
                    Executor executor = task.defaultExecutor;
                    if (executor != null) {
                        DeferredCallbackRunner runner = new DeferredCallbackRunner(3, context);
                        executor.execute(runner);
                    } else {
                        // succeed ends the task through trySetResult with the cancelled argument
                        // true.
                        context.succeed();
                    }
                }
                break;
            default:
                context = this.context;
                task = context.task;

                Throwable error = task.error;
                if (error != null) {
                    context.fail(error);
                } else {
                    context.complete();
                }
        }

        return Unit.INSTANCE;
    }
}
