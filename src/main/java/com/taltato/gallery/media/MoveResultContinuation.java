package com.taltato.gallery.media;

import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.media2.MediaItemDetails;
import app.protobuf.ObjectPools;
import app.task.Task;

import kotlin.jvm.functions.Function0;

/**
 * Body of the task that ends the move of a grouped media whose items were moved one by one: the
 * result is the group found again in the source under the group id of any moved item. It runs
 * after the combined move task (its parent) and is handed its own task context. The pooled list of
 * move tasks is given back in every case.
 */
public final class MoveResultContinuation implements Function0 {
    public final PlainList moveTasks;
    public final String mediaId;
    public final MediaStoreMediaSource source;
    public final int kind;

    public MoveResultContinuation(PlainList moveTasks, String mediaId, MediaStoreMediaSource source, int kind) {
        this.moveTasks = moveTasks;
        this.mediaId = mediaId;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The parent is the combined move task, and its state decides the outcome before any item
        // is looked at.
        Task task = TaskUtils.currentParentTask();
        try {
            // Cancellation is checked before faults, so a move that is both cancelled and faulted
            // is reported as cancelled.
            if (task.isCancelled()) {
                throw new android.os.OperationCanceledException("Moving media " + this.mediaId + " has been cancelled.");
            }
            if (task.isFaulted()) {
                throw new RuntimeException("Failed to move media " + this.mediaId + ".", task.error);
            }
            // Results that are not MediaItemDetails are skipped, and the first item whose group is
            // found in the source is returned.
            for (Object item : this.moveTasks) {
                Object moved = ((Task) item).getResult();
                if (moved instanceof MediaItemDetails) {
                    // Any moved item carries its group id; the group is looked up again because
                    // moving made a new one.
                    Object group = this.source.mediaInfoByKey.get(((MediaItemDetails) moved).getGroupId());
                    if (group != null) {
                        return group;
                    }
                }
            }
            // No moved item led to a group, so this is logged at error priority (6) and the task
            // fails.
            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, media " + this.mediaId + " not found after moving");
            throw new RuntimeException("Media " + this.mediaId + " not found after moving.");
        } finally {
            // The list is recycled on every path, including the throws above, so it must not be
            // used after this returns.
            ObjectPools.recycleList(this.moveTasks);
        }
    }
}
