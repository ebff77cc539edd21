/*
 * Runnable that hands a pooled list of media info to
 * MediaStoreMediaSource.onMediaInfoAddedOrUpdated unless the task context has been asked to
 * cancel. All four branches of run do the same work, so the kind value does not change the
 * outcome. The task is built with the context, source and list it needs and holds no other state.
 */
package app.media2;

import app.collection.PlainList;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaListSyncTask implements Runnable {
    /**
     * Picks the branch in run; every branch passes true as the second argument to the same call.
     */
    public final int kind;
    public final TaskContext request;
    public final MediaStoreMediaSource mediaStore;
    public final PlainList mediaList;

    public MediaListSyncTask(TaskContext taskContext, MediaStoreMediaSource mediaStoreMediaSource, PlainList plainList, int kind) {
        this.kind = kind;
        this.request = taskContext;
        this.mediaStore = mediaStoreMediaSource;
        this.mediaList = plainList;
    }

    @Override
    public final void run() {
        TaskContext request = this.request;
        PlainList mediaList = this.mediaList;
        MediaStoreMediaSource mediaStore = this.mediaStore;
        switch (this.kind) {
            case 0: {
                // A cancelled request skips the update, and with it the recycling in the finally
                // block below.
                if (!TaskExtensionsKt.isCancelRequested(request)) {
                    try {
                        mediaStore.onMediaInfoAddedOrUpdated(mediaList, true);
                    } finally {
                        // Once the update has started, finally returns the list to ObjectPools
                        // even if the update throws. Neither the task nor its caller should touch
                        // mediaList afterwards.
                        ObjectPools.recycleList(mediaList);
                    }
                }
                return;
            }
            case 1: {
                if (!TaskExtensionsKt.isCancelRequested(request)) {
                    try {
                        mediaStore.onMediaInfoAddedOrUpdated(mediaList, true);
                    } finally {
                        ObjectPools.recycleList(mediaList);
                    }
                }
                return;
            }
            case 2: {
                if (!TaskExtensionsKt.isCancelRequested(request)) {
                    try {
                        mediaStore.onMediaInfoAddedOrUpdated(mediaList, true);
                    } finally {
                        ObjectPools.recycleList(mediaList);
                    }
                }
                return;
            }
            default: {
                if (!TaskExtensionsKt.isCancelRequested(request)) {
                    try {
                        mediaStore.onMediaInfoAddedOrUpdated(mediaList, true);
                    } finally {
                        ObjectPools.recycleList(mediaList);
                    }
                }
                return;
            }
        }
    }
}
