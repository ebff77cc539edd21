package app.tasks;

import app.task.TaskExecutor;

/**
 * Shared executors for task listeners: the main thread, and DEFAULT, which runs a command at
 * once on the calling thread.
 */
public final class TaskExecutors {

    public static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();

    public static final TaskExecutor MAIN = MAIN_THREAD;

    public static final TaskExecutor DEFAULT = new TaskExecutor() {
        @Override
        public void execute(Runnable command) {
            // The command runs inline on the calling thread, so its exceptions reach whoever
            // called execute.
            command.run();
        }
    };

    private TaskExecutors() {
    }
}
