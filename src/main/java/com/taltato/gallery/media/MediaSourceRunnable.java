package com.taltato.gallery.media;

import androidx.collection.MutableLongSet;

import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;

/**
 * Posted to the media store source's thread by a synchronization. Kind 5 hands over a batch of
 * media ids that the synchronization no longer found: unless the synchronization was cancelled,
 * the source drops those media. The pooled id set goes back to the pool either way.
 */
public final class MediaSourceRunnable implements Runnable {
    public final TaskContext taskControl;
    public final MediaStoreMediaSource source;
    public final MutableLongSet mediaIds;
    public final int kind;

    public MediaSourceRunnable(TaskContext taskControl, MediaStoreMediaSource source, MutableLongSet mediaIds,
            int kind) {
        this.taskControl = taskControl;
        this.source = source;
        this.mediaIds = mediaIds;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 5 exists, and any other kind fails loudly rather than doing nothing.
        if (this.kind != 5) {
            throw new IllegalStateException("No media source runnable of kind " + this.kind + ".");
        }
        try {
            // Cancellation is read when this runs on the source's thread, not when it was posted.
            if (!TaskExtensionsKt.isCancelRequested(this.taskControl)) {
                this.source.onMediaInfoRemoved(this.mediaIds);
            }
        } finally {
            // The id set is recycled once this returns, so onMediaInfoRemoved must not keep a
            // reference to it.
            ObjectPools.recycle(this.mediaIds);
        }
    }
}
