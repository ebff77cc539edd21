package app.media2;

import app.collection.PlainList;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

/**
 * kind 0 delivers added or updated infos, and any other kind delivers removed ids; the state field
 * holds a list or an id set to match.
 */
public final class MediaMixedSyncTask implements Runnable {

    public final int kind;
    public final TaskContext request;
    public final MediaStoreMediaSource mediaStore;
    public final app.runtime.ObjectRef mediaState;

    public MediaMixedSyncTask(TaskContext taskContext, MediaStoreMediaSource mediaStoreMediaSource, app.runtime.ObjectRef state, int kind) {
        this.kind = kind;
        this.request = taskContext;
        this.mediaStore = mediaStoreMediaSource;
        this.mediaState = state;
    }

    @Override
    public final void run() {
        app.runtime.ObjectRef mediaState = this.mediaState;
        MediaStoreMediaSource mediaStore = this.mediaStore;
        TaskContext request = this.request;
        switch (this.kind) {
            case 0: {
                try {
                    if (!TaskExtensionsKt.isCancelRequested(request)) {
                        mediaStore.onMediaInfoAddedOrUpdated((PlainList) mediaState.z, true);
                    }
                } finally {
                    ObjectPools.recycleList((PlainList) mediaState.z);
                }
                return;
            }
            default: {
                try {
                    if (!TaskExtensionsKt.isCancelRequested(request)) {
                        mediaStore.onMediaRemoved((p.s_2) mediaState.z);
                    }
                } finally {
                    ObjectPools.recycleIdSet((p.s_2) mediaState.z);
                }
                return;
            }
        }
    }
}
