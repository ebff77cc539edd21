package com.taltato.gallery.media;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Task body of getMediaInfoAsync, run on the media manager's thread after a synchronization of the
 * media was requested: it completes at once when the source now holds newer information than the
 * one the caller had, and otherwise parks the task context under the media key in
 * pendingMediaRequests, where the handlers of added and updated media complete it.
 */
public final class WaitForMediaInfoCallable implements Function1 {
    public final MediaManagerImpl mediaManager;
    public final MediaSource source;
    public final MediaKey mediaKey;
    /** The information the caller already had (temporary), or null when there was none. */
    public final Object staleMediaInfo;
    public final int kind;

    public WaitForMediaInfoCallable(MediaManagerImpl mediaManager, MediaSource source, MediaKey mediaKey, Object staleMediaInfo, int kind) {
        this.mediaManager = mediaManager;
        this.source = source;
        this.mediaKey = mediaKey;
        this.staleMediaInfo = staleMediaInfo;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        TaskContext taskContext = (TaskContext) obj;
        // A cancelled wait ends through succeed(), not as cancelled, so the caller gets no media
        // info rather than a cancelled task.
        if (TaskExtensionsKt.isCancelRequested(taskContext)) {
            Log.println(5, TaskUtils.galleryTag(this.mediaManager.getComponentName()), "getMediaInfoAsync, waiting for media info of " + this.mediaKey + " has been cancelled");
            taskContext.succeed();
            return Unit.INSTANCE;
        }
        MediaInfo2 current = this.source.getMediaInfo(this.mediaKey.mediaId);
        // The check is by identity: the caller's own instance counts as not yet refreshed, even if
        // it is equal by value. A null result, meaning the source does not know the media yet,
        // also waits.
        if (current != null && current != this.staleMediaInfo) {
            taskContext.resolve(current);
            return Unit.INSTANCE;
        }
        // One waiting list per key, created on first use; every waiter in it is completed when
        // the media is added or updated.
        ArrayList waiting = (ArrayList) this.mediaManager.pendingMediaRequests.get(this.mediaKey);
        if (waiting == null) {
            waiting = new ArrayList();
            this.mediaManager.pendingMediaRequests.put(this.mediaKey, waiting);
        }
        waiting.add(taskContext);
        return Unit.INSTANCE;
    }
}
