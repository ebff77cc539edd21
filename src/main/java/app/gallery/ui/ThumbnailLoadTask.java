/*
 * Holds one background thumbnail decode for a view holder and starts it when run, either at once
 * or from the holder's handler after a delay. The cancellation token is also the task's key in the
 * holder's pendingLoads map. A run on a cancelled token only removes that entry. Otherwise the
 * decode's result goes to a variant 0 ThumbnailResultCallback.
 */
package app.gallery.ui;

import app.media2.MediaInfo2;
import app.media2.MediaKeyIds;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.task.CancellationSource;

import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function1;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.HashMap;

public final class ThumbnailLoadTask implements Runnable {
    /**
     * True when a thumbnail of a different size was already delivered and accepted before this
     * task was created.
     */
    public final boolean cached;
    public final CancellationSource cancellationToken;
    public final Function1 callback;
    public final ThumbnailViewHolder holder;
    /**
     * Set from the postDelayed result and cleared when the task runs. cancelPending reads it to
     * decide whether to remove the callback from the handler.
     */
    public boolean posted;
    public final MediaInfo2 mediaInfo;
    public final ThumbnailSize size;

    public ThumbnailLoadTask(ThumbnailViewHolder thumbnailViewHolder, MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, CancellationSource cancellationSource, boolean cached, Function1 consumer) {
        Preconditions.checkParameter(mediaInfo2, "mediaInfo");
        Preconditions.checkParameter(thumbnailSize, "size");
        Preconditions.checkParameter(cancellationSource, "cancellationToken");
        this.holder = thumbnailViewHolder;
        this.mediaInfo = mediaInfo2;
        this.size = thumbnailSize;
        this.cancellationToken = cancellationSource;
        this.cached = cached;
        this.callback = consumer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long flags;
        // Cleared first so that a later cancelPending does not try to unpost a task that already
        // ran.
        this.posted = false;
        if (this.cancellationToken.cancelled) {
            HashMap hashMap = this.holder.pendingLoads;
            if (hashMap != null) {
                hashMap.remove(this.cancellationToken);
                return;
            }
            return;
        }
        if (this.cached) {
            flags = 0;
        } else {
            MediaSetState.FlagsHolder.getClass();
            // Without an earlier thumbnail the decode is asked for with both keyE and keyA. After
            // one, it passes no flags.
            flags = MediaKeyIds.keyE | MediaKeyIds.keyA;
        }
        ((ThumbnailManagerImpl) ((MediaSetState) this.holder.thumbnailManager.getValue())).decodeThumbnailAsync(this.mediaInfo, this.size, 1, this.cancellationToken, flags).addContinuation(new ThumbnailResultCallback(this, this.holder));
    }
}
