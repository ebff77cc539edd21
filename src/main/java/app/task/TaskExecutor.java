package app.task;

import java.util.concurrent.Executor;

/**
 * Executor on which task results and listeners are delivered (see app.tasks.TaskExecutors).
 */
public interface TaskExecutor extends Executor {
}
