package mlkit.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executor for background work of the ML Kit runtime (statistics, logging, tasks run
 * off the caller's thread): a pool of daemon threads at background priority that grows as needed
 * and lets idle threads go.
 */
public enum BackgroundExecutor implements Executor {
    INSTANCE;

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(() -> {
                // The priority is set inside the new thread because setThreadPriority applies to
                // the calling thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }, "MLKitBackground-" + count.incrementAndGet());
            // Daemon threads never keep the VM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void execute(Runnable command) {
        this.pool.execute(command);
    }
}
