/*
 * Callback that takes a task context, checks it for null and schedules one piece of work on it
 * with scheduleFirst, then returns Unit. The work comes from
 * MediaTrashActions.deleteMediaAsyncImpl, built from the source, media id, cancellation token and
 * timeout captured at construction.
 */
package app.media2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationToken;
import app.task.TaskContext;
import app.util.MediaTrashActions;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class LoadMediaTask implements Function1 {
    public final MediaStoreMediaSource source;
    public final long mediaId;
    public final CancellationToken cancelToken;
    public final long timeout;

    public LoadMediaTask(MediaStoreMediaSource source, long mediaId, CancellationToken cancelToken, long timeout) {
        this.source = source;
        this.mediaId = mediaId;
        this.cancelToken = cancelToken;
        this.timeout = timeout;
    }

    @Override
    public final Object invoke(Object result) {
        TaskContext taskControl = (TaskContext) result;
        Preconditions.checkNotNullParameter(taskControl, "taskControl");
        // deleteMediaAsyncImpl is called here, when the callback is invoked, not when the object
        // is built, so each invoke passes the captured values again.
        TaskExtensionsKt.scheduleFirst(taskControl, MediaTrashActions.deleteMediaAsyncImpl(source, mediaId, cancelToken, timeout));
        return Unit.INSTANCE;
    }
}
