package app.task;

import app.protobuf.Preconditions;

/**
 * Thin facade: every outcome goes through trySetResult, so only the first completion takes effect.
 */
public final class TaskContext {
    public final Task task;

    public TaskContext(Task task) {
        Preconditions.g(task, "task");
        this.task = task;
    }

    public final CancellationToken getCancellationToken() {
        return task.cancellationToken;
    }

    public void succeed() {
        task.trySetResult(true, null, null);
    }

    /**
     * Returns false if the task was already completed.
     */
    public boolean fail(Throwable throwable) {
        Preconditions.g(throwable, "throwable");
        return task.trySetResult(false, null, throwable);
    }

    public void complete() {
        task.trySetResult(false, null, null);
    }

    public boolean resolve(Object object) {
        return task.trySetResult(false, object, null);
    }

    /** Finishes the task as cancelled, as succeed does. */
    public void cancel() {
        succeed();
    }

    /** Finishes the task with result, as resolve does. */
    public boolean complete(Object result) {
        return resolve(result);
    }

    /** Finishes the task with result, as resolve does. */
    public boolean setResult(Object result) {
        return resolve(result);
    }
}
