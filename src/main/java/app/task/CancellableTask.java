/*
 * Creates a task that starts in the running state and carries the cancellation token it is given,
 * which must be passed in.
 */
package app.task;

import app.protobuf.Preconditions;

public class CancellableTask extends Task {
    public CancellableTask(Class clazz, CancellationToken cancellationToken) {
        super(clazz, null, TaskState.RUNNING, null, null);
        Preconditions.g(cancellationToken, "cancellationToken");
        this.cancellationToken = cancellationToken;
    }
}
