/*
 * Captures the arguments of one media synchronization at construction. When invoked with a
 * TaskContext, it forwards them with that context to MediaStoreMediaSource.synchronizeMedia and
 * returns Unit. Every invocation passes the same captured extras and id buffer.
 */
package app.media2;

import androidx.collection.MutableLongSet;
import kotlin.Unit;
import app.buffer.MediaExtras;
import kotlin.jvm.functions.Function1;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaRefreshTask implements Function1 {
    public final MediaStoreMediaSource source;
    public final boolean state;
    public final LayoutMode layoutMode;
    public final MediaFilter4 filter;
    public final long timestamp;
    public final MediaExtras extras;
    public final MutableLongSet idBuffer;

    public MediaRefreshTask(MediaStoreMediaSource source, boolean state, LayoutMode layoutMode, MediaFilter4 filter, long timestamp, MediaExtras extras, MutableLongSet idBuffer) {
        this.source = source;
        this.state = state;
        this.layoutMode = layoutMode;
        this.filter = filter;
        this.timestamp = timestamp;
        this.extras = extras;
        this.idBuffer = idBuffer;
    }

    @Override
    public final Object invoke(Object argument) {
        // The argument must be a TaskContext; anything else fails this cast before synchronization
        // starts.
        TaskContext context = (TaskContext) argument;
        MediaExtras extras = this.extras;
        MutableLongSet idBuffer = this.idBuffer;
        MediaStoreMediaSource.synchronizeMedia(this.source, this.state, this.layoutMode, this.filter, this.timestamp, extras, idBuffer, context);
        return Unit.INSTANCE;
    }
}
