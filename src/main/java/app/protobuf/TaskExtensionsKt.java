/*
 * Helpers over a TaskContext that read or raise its task's cancellation, complete it, and tie it
 * to other tasks. Before attaching a completion handler, cancelAll, scheduleFirst and scheduleLast
 * call TaskQueueOps.remove on each task's runner, which moves a still-queued task to the front of
 * its priority list so it is polled next.
 */
package app.protobuf;

import app.protobuf.Preconditions;
import app.task.CancellationSource;
import app.task.DispatchAction;
import app.task.Task;
import app.task.TaskCompletion;
import app.task.TaskContext;
import app.collection.TaskUtils;

public abstract class TaskExtensionsKt {
    /**
     * Stops the context's task here if its cancellation token is cancelled (as MediaSaveTask's own
     * cancelNow does); cancelling the token itself would cancel the caller's whole operation.
     */
    public static final void cancelNow(TaskContext taskContext) {
        Preconditions.checkParameter(taskContext, "<this>");
        taskContext.task.cancellationToken.throwIfCancelled();
    }

    public static final void cancelAll(TaskContext taskContext, Iterable<Task> iterable) {
        Preconditions.checkParameter(taskContext, "<this>");
        for (Task task : iterable) {
            Object obj = task.executor;
            // The runner is the executor, or the post handler when the executor is null; a task
            // with neither is not requeued.
            Object taskRunner = obj != null ? obj : task.postHandler;
            if (taskRunner != null) {
                TaskQueueOps.remove(taskRunner, task);
            }
        }
        // The handler is attached once, to the combined task for the whole iterable, after every
        // task has been moved.
        TaskUtils.whenAllWithDefaultToken(iterable).addCompletionHandler(new DispatchAction(1, taskContext));
    }

    public static final void scheduleFirst(TaskContext taskContext, Task task) {
        Preconditions.checkParameter(taskContext, "<this>");
        Preconditions.checkParameter(task, "task");
        Object obj = task.executor;
        Object taskRunner = obj != null ? obj : task.postHandler;
        if (taskRunner != null) {
            TaskQueueOps.remove(taskRunner, task);
        }
        // Differs from scheduleLast only in the last TaskCompletion argument, 0 here and 1 there.
        task.addCompletionHandler(new TaskCompletion(task, taskContext, 0));
    }

    public static final void scheduleLast(TaskContext taskContext, Task task) {
        Preconditions.checkParameter(taskContext, "<this>");
        Preconditions.checkParameter(task, "task");
        Object obj = task.executor;
        Object taskRunner = obj != null ? obj : task.postHandler;
        if (taskRunner != null) {
            TaskQueueOps.remove(taskRunner, task);
        }
        task.addCompletionHandler(new TaskCompletion(task, taskContext, 1));
    }

    public static final boolean isCancelRequested(TaskContext taskContext) {
        Preconditions.checkParameter(taskContext, "<this>");
        // Reads the token without throwing, unlike cancelNow.
        return taskContext.task.cancellationToken.isCancelled();
    }

    public static final void completeOrThrow(TaskContext taskContext, Object obj) {
        Preconditions.checkParameter(taskContext, "<this>");
        // When resolve returns false, the exception reports the task's state at that moment.
        if (!taskContext.resolve(obj)) {
            throw new IllegalStateException("Cannot complete the task with state " + taskContext.task.state + ".");
        }
    }
    /** Same as {@link #isCancelRequested(TaskContext)}. */
    public static final boolean isCancelled(TaskContext taskContext) {
        return isCancelRequested(taskContext);
    }

    /**
     * Same as {@link #scheduleFirst(TaskContext, Task)}: the context settles as the task does,
     * with its result.
     */
    public static final void bind(TaskContext taskContext, Task task) {
        scheduleFirst(taskContext, task);
    }
}
