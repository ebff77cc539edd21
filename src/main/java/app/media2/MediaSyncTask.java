/*
 * Serves two task callbacks, chosen by which constructor built the instance. The id-buffer form
 * handles completion of a synchronization: it logs the finish, releases every queued context on
 * the first completion, resets syncTask when the finished task is the current one, turns the
 * synchronizing property off, and returns the id buffer to its pool. The cancellation-token form
 * schedules MediaTrashActions.restoreMediaAsyncImpl for the same source and timestamp first on the
 * given task context.
 */
package app.media2;

import android.net.Uri;
import android.os.Trace;
import android.util.Log;

import kotlin.Unit;
import androidx.collection.MutableLongSet;
import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import app.util.MediaTrashActions;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaSyncTask implements Function1 {
    public final int kind;
    public final Object payload;
    public final MediaStoreMediaSource source;
    public final long timestamp;

    /**
     * Kind 0: payload is the MutableLongSet that is recycled once synchronization completes.
     */
    public MediaSyncTask(MutableLongSet idBuffer, long timestamp, MediaStoreMediaSource source) {
        this.kind = 0;
        this.payload = idBuffer;
        this.timestamp = timestamp;
        this.source = source;
    }

    /**
     * Kind 1: payload is the CancellationToken passed on to the restore.
     */
    public MediaSyncTask(MediaStoreMediaSource source, long timestamp, CancellationToken cancellationToken) {
        this.kind = 1;
        this.source = source;
        this.timestamp = timestamp;
        this.payload = cancellationToken;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        long timestamp = this.timestamp;
        Object payload = this.payload;
        MediaStoreMediaSource source = this.source;
        switch (this.kind) {
            case 0: {
                Task task = (Task) argument;
                Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                Preconditions.checkParameter(task, "it");
                Trace.beginSection("MSMS sync complete");
                try {
                    // A positive timestamp is logged as the lower bound of the completed run; zero
                    // or a negative value logs the plain message. Priority 5 is Log.WARN.
                    if (timestamp > 0L) {
                        String tag = LogConfig.TAG;
                        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                        String message = "synchronize, completed (>=" + timestamp + ")";
                        String text;
                        if (message == null || (text = message.toString()) == null) {
                            text = "null";
                        }
                        Log.println(5, logTag, text);
                    } else {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, completed");
                    }

                    // While fetchPending is false, this block sets it to true and completes every
                    // waiting context; once it is true, later completions skip the block.
                    if (!source.fetchPending) {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, first full sync completed");
                        source.fetchPending = true;
                        ArrayList pending = source.pendingMediaList;
                        if (pending != null) {
                            for (TaskContext context : (ArrayList<TaskContext>) pending) {
                                context.complete();
                            }
                            pending.clear();
                        }
                        source.pendingMediaList = null;
                    }

                    // If the completion comes from an older task, a newer syncTask is left in
                    // place; only the current task is replaced with the already-succeeded marker.
                    // Priority 2 is Log.VERBOSE and is logged only when debugging is enabled.
                    if (task == source.syncTask) {
                        String tag = LogConfig.TAG;
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, no more full synchronization task");
                        }
                        source.syncTask = Task.SUCCEEDED_TASK;
                    }

                    source.setProperty(MediaSourceEvents.synchronizingState, Boolean.FALSE);
                } finally {
                    Trace.endSection();
                }

                AtomicLong ids = CollectionTracking.arrayListIds;
                // The buffer is recycled after the traced block, on the normal path; nothing in
                // this handler reads it afterwards.
                ObjectPools.recycleBuffer((MutableLongSet) payload);
                return unit;
            }
            default: {
                TaskContext taskControl = (TaskContext) argument;
                Preconditions.checkParameter(taskControl, "taskControl");
                TaskExtensionsKt.scheduleFirst(taskControl, MediaTrashActions.restoreMediaAsyncImpl(source, timestamp, (CancellationToken) payload));
                return unit;
            }
        }
    }
}
