/*
 * Base for tasks with an initialize, release and execute lifecycle, tracking active users in
 * activeCount and shutdown in the closed flag. submit passes a callable, the executor and a
 * cancellation token through the shared DelayedTask queue, then returns the PendingTask of a fresh
 * PendingTaskSource.
 */
package mlkit.runtime;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.errors.ProcessingException;
import app.input.TaskInput;
import app.support.ValueHolder;
import app.tasks.PendingTask;
import app.tasks.PendingTaskSource;

public abstract class ManagedTask {
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final DelayedTask taskQueue = new DelayedTask();

    public abstract void initialize() throws ProcessingException;

    public abstract void release();

    public abstract Object execute(TaskInput input) throws ProcessingException;

    /**
     * Precondition: activeCount must be above zero, or IllegalStateException is thrown. If the
     * token's task has already completed, an already canceled task is returned and nothing is
     * queued.
     */
    public final PendingTask submit(Executor executor, Callable callable, ValueHolder token) {
        if (this.activeCount.get() <= 0) {
            throw new IllegalStateException();
        }
        if (((PendingTask) token.value).isComplete()) {
            PendingTask canceledTask = new PendingTask();
            canceledTask.cancel();
            return canceledTask;
        }
        ValueHolder tokenSource = new ValueHolder(7);
        PendingTaskSource taskSource = new PendingTaskSource((ValueHolder) tokenSource.value);
        QueryClient queryClient = new QueryClient(executor, token, tokenSource, taskSource);
        MediaRecord mediaRecord = new MediaRecord(this, token, tokenSource, callable, taskSource);
        this.taskQueue.execute(queryClient, mediaRecord);
        return taskSource.task;
    }
}
