/*
 * Wraps a TaskContext so that finishing it can be handed off as a Runnable. Each run call acts on
 * the context with complete() or succeed(), chosen by the kind fixed at construction.
 */
package app.media2;

import android.net.Uri;

import app.task.TaskContext;

import com.taltato.gallery.media.MediaStoreMediaSource;

/**
 * Runnable that completes a task context: kind 1 completes it, every other kind succeeds it.
 */
public final class DeferredCallbackRunner implements Runnable {
    public final int kind;
    public final TaskContext callback;

    /**
     * The context is only held here; nothing happens to it until run is called.
     */
    public DeferredCallbackRunner(int kind, TaskContext callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TaskContext taskContext = this.callback;
        switch (this.kind) {
            case 0:
                taskContext.succeed();
                return;
            case 1:
                {
                    Uri uri = MediaStoreMediaSource.PROXY_URI;
                    taskContext.complete();
                    return;
                }
            case 2:
                taskContext.succeed();
                return;
            default:
                taskContext.succeed();
                return;
        }
    }
}
