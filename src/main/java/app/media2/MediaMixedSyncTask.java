/*
 * Runnable that applies a media-store change held in a shared ObjectRef. Kind 0 treats the element
 * as a PlainList of added or updated media info. Any other kind treats it as a MutableLongSet of
 * removed media ids. The call to the source is skipped when cancel was requested, but the element
 * is recycled into ObjectPools either way, because the recycle sits in finally around the check.
 */
package app.media2;

import app.collection.PlainList;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaMixedSyncTask implements Runnable {

    public final int kind;
    public final TaskContext request;
    public final MediaStoreMediaSource mediaStore;
    public final kotlin.jvm.internal.Ref.ObjectRef mediaState;

    public MediaMixedSyncTask(TaskContext taskContext, MediaStoreMediaSource mediaStoreMediaSource, kotlin.jvm.internal.Ref.ObjectRef state, int kind) {
        this.kind = kind;
        this.request = taskContext;
        this.mediaStore = mediaStoreMediaSource;
        this.mediaState = state;
    }

    @Override
    public final void run() {
        // The ObjectRef is read when the task runs, not when it is built, so whatever the element
        // holds at that moment is what gets applied and recycled.
        kotlin.jvm.internal.Ref.ObjectRef mediaState = this.mediaState;
        MediaStoreMediaSource mediaStore = this.mediaStore;
        TaskContext request = this.request;
        switch (this.kind) {
            case 0: {
                try {
                    if (!TaskExtensionsKt.isCancelRequested(request)) {
                        mediaStore.onMediaInfoAddedOrUpdated((PlainList) mediaState.element, true);
                    }
                } finally {
                    ObjectPools.recycleList((PlainList) mediaState.element);
                }
                return;
            }
            default: {
                try {
                    if (!TaskExtensionsKt.isCancelRequested(request)) {
                        mediaStore.onMediaRemoved((androidx.collection.MutableLongSet) mediaState.element);
                    }
                } finally {
                    ObjectPools.recycleIdSet((androidx.collection.MutableLongSet) mediaState.element);
                }
                return;
            }
        }
    }
}
