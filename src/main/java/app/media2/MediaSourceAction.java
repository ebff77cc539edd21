package app.media2;

import android.util.Log;

import java.util.List;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs when a caller cancels its request for write permission on one media item: the request is
 * taken out of the source's pending write requests (a single request, or one of a list) and its
 * task is cancelled.
 */
public final class MediaSourceAction implements Function0 {
    public final MediaStoreMediaSource source;
    public final long mediaId;
    public final TaskContext taskControl;
    public final int kind;

    public MediaSourceAction(MediaStoreMediaSource source, long mediaId, TaskContext taskControl, int kind) {
        this.source = source;
        this.mediaId = mediaId;
        this.taskControl = taskControl;
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The entry under this media id is either this request itself, when it is the only one, or
        // a list of requests.
        Object pending = this.source.pendingWriteRequests.get(this.mediaId);
        // Compared by identity, so a different request now stored under the same id stays pending.
        if (pending == this.taskControl) {
            this.source.pendingWriteRequests.remove(this.mediaId);
        } else if (pending instanceof List) {
            ((List) pending).remove(this.taskControl);
        }
        if (LogConfig.debugEnabled) {
            Log.println(Log.VERBOSE, TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "requestWriteMediaPermissionAsync, request for media " + this.mediaId + " cancelled");
        }
        // The task is cancelled even when no pending entry matched.
        this.taskControl.cancel();
        // Function0 must return a value; Unit stands for none.
        return Unit.INSTANCE;
    }
}
