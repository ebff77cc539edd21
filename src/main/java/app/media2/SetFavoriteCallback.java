/*
 * Receives the finished task of a favorite change for one media id and logs its outcome under the
 * MediaStoreMediaSource tag, then returns Unit.
 */
package app.media2;

import android.util.Log;

import com.taltato.gallery.media.MediaStoreMediaSource;

import app.collection.TaskUtils;
import app.task.Task;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.util.StringFormatter;

public final class SetFavoriteCallback implements Function1 {

    public final MediaStoreMediaSource source;
    /**
     * The id and the favorite value are used only in the log messages.
     */
    public final long mediaId;
    public final boolean favorite;

    public SetFavoriteCallback(final MediaStoreMediaSource source, final long mediaId, final boolean favorite) {
        this.source = source;
        this.mediaId = mediaId;
        this.favorite = favorite;
    }

    @Override
    public Object invoke(Object o) {
        // Outcomes are checked in order: success logs at debug, a fault at error, and anything
        // else is logged at warn as cancelled.
        if (((Task) o).isSucceeded()) {
            final var tag = TaskUtils.toLogTag("MediaStoreMediaSource");
            Log.println(Log.DEBUG, tag, "setFavoriteMediaAsync, complete setting favorite of media " + mediaId + " to " + favorite);
        } else if (((Task) o).isFaulted()) {
            final var tag = TaskUtils.toLogTag("MediaStoreMediaSource");
            final Throwable error = ((Task) o).error;
            // With no error, or an error without a message, the formatter receives null in place
            // of the message text.
            final var message = StringFormatter.appendAndBuild(new StringBuilder("setFavoriteMediaAsync, failed to set favorite to ").append(favorite).append(" of media ").append(mediaId), ": ", error != null ? error.getMessage() : null);
            Log.println(Log.ERROR, tag, message != null ? message : "null");
        } else {
            final var tag = TaskUtils.toLogTag("MediaStoreMediaSource");
            Log.println(Log.WARN, tag, "setFavoriteMediaAsync, setting favorite of media " + mediaId + " to " + favorite + " has been cancelled");
        }
        return Unit.INSTANCE;
    }
}
