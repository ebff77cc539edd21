package app.gallery.filter;

import app.entry.callbacks.ResourceCloser;
import app.media2.MediaStoreTaskCallback;
import app.task.TaskContext;

import com.taltato.gallery.media.MediaStoreMediaSource;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Asks, on the source's thread, for write permission on one media of the media store source: the
 * task context completes when the permission is held or granted, and is cancelled with its token.
 */
public final class PermissionRequestTask implements Runnable {
    public final MediaStoreMediaSource source;
    public final long mediaId;
    public final TaskContext taskContext;

    public PermissionRequestTask(MediaStoreMediaSource source, long mediaId, TaskContext taskContext) {
        this.source = source;
        this.mediaId = mediaId;
        this.taskContext = taskContext;
    }

    @Override
    public final void run() {
        ObjectRef registration = new ObjectRef();
        new MediaStoreTaskCallback(this.source, this.taskContext.getCancellationToken(), registration, this.mediaId, 0)
                .invoke(this.taskContext);
        // The cancellation registration is disposed once the request's task ends.
        this.taskContext.task.onComplete(new ResourceCloser(registration, 4));
    }
}
