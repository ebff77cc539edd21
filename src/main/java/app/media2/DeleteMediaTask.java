/*
 * Defers one of two deletion steps as a Function0, chosen by the constructor used. One step
 * reports a single removed media id to a media-store source. The other builds a deletion
 * confirmation dialog for a set of keys. In that second form the mediaId field carries option bits
 * rather than an id.
 */
package app.media2;

import com.taltato.gallery.fragment.MediaDeletionConfirmationDialogFragment;
import com.taltato.gallery.fragment.MediaFragment;
import com.taltato.gallery.media.MediaStoreMediaSource;

import kotlin.jvm.functions.Function0;
import app.protobuf.ObjectPools;
import androidx.collection.MutableLongSet;

public final class DeleteMediaTask implements Function0 {
    public final long mediaId;
    public final Object payload;
    public final int mode;

    public DeleteMediaTask(long id, MediaStoreMediaSource mediaSource) {
        mode = 0;
        this.mediaId = id;
        this.payload = mediaSource;
    }

    public DeleteMediaTask(Iterable mediaKeys, long flags) {
        mode = 1;
        this.payload = mediaKeys;
        this.mediaId = flags;
    }

    @Override
    public Object invoke() {
        return execute();
    }

    public Object execute() {
        switch (mode) {
            case 0: {
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.payload;
                // The pooled set goes back to the pool in the finally block, even when
                // onMediaInfoRemoved throws.
                MutableLongSet list = ObjectPools.obtainArray();
                try {
                    list.add(this.mediaId);
                    mediaStoreMediaSource.onMediaInfoRemoved(list);
                } finally {
                    ObjectPools.recycleArray(list);
                }
                return null;
            }
            default: {
                // Only the FLAG_DELETE_PERMANENTLY bit is read here; any other bits in the value
                // are ignored.
                boolean deletePermanently = (this.mediaId & MediaFragment.FLAG_DELETE_PERMANENTLY) != 0L;
                MediaDeletionConfirmationDialogFragment dialog = new MediaDeletionConfirmationDialogFragment((Iterable) this.payload);
                dialog.deletePermanently = deletePermanently;
                return dialog;
            }
        }
    }
}
