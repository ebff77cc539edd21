/*
 * Does one of two jobs, chosen by kind. Kinds 0, 1 and 2 act as a filter that matches a MediaKey
 * from the MediaStore source carrying this media id. Any other kind acts as a callback that logs
 * how a task making that media visible ended, then returns Unit.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.task.Task;
import app.util.StringFormatter;

public final class MediaFilter3 implements Function1 {

    public MediaFilter3(String mediaId, int kind) {
        this.kind = kind;
        this.mediaId = mediaId;
    }

    @Override
    public Object invoke(Object obj) {
        final String mediaId = this.mediaId;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                // Both the source name and the media id must match, so a key from another source
                // with the same id yields false.
                MediaKey key = (MediaKey) obj;
                return (boolean) (Preconditions.equal(key.sourceName, "MediaStore") && Preconditions.equal(key.mediaId, mediaId));
        }
        // A null task fails the not-null check before any status is read.
        var result = (Task) obj;
        Preconditions.checkNotNull(result, "it");
        if (result.isSucceeded()) {
            Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.concat("completeEditingMediaAsyncImpl, complete setting visible on media ", mediaId)));
        } else if (result.isFaulted()) {
            Throwable error = result.error;
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(app.util.StringFormatter.concat("completeEditingMediaAsyncImpl, failed to setting visible on media ", mediaId, ": ", error != null ? error.getMessage() : null)));
        } else if (result.cancellationToken.isCancelled()) {
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "completeEditingMediaAsyncImpl, setting visible on media has been cancelled");
        }
        return Unit.INSTANCE;
    }

    public final int kind;
    public final String mediaId;
}
