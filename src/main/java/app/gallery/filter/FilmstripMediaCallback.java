/*
 * Two callbacks that fill a filmstrip media set from loaded media info, sharing the model's
 * pendingIds set of keys placed in it. Mode 0 takes a finished Task and adds either the item
 * itself or, when it has tags, each tagged item. Any other mode receives one MediaInfo2 from an
 * enumeration and refreshes or drops it if its key is pending.
 */
package app.gallery.filter;

import app.media2.MediaSet2;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSourceCloser;
import app.task.Task;
import com.taltato.gallery.lifecycle.CameraFilmstripViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

import java.util.Set;

public final class FilmstripMediaCallback implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final CameraFilmstripViewModel $model;
    public final MediaSourceCloser $mediaSink;

    public FilmstripMediaCallback(CameraFilmstripViewModel model, MediaSourceCloser mediaSink, int mode) {
        this.mode = mode;
        this.$model = model;
        this.$mediaSink = mediaSink;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0: {
                Task task = (Task) arg;
                MediaInfo2 info = (MediaInfo2) task.getResult();
                // Trashed, expired media and failed loads (null result) are never added.
                if (info != null && !info.isTrashed() && !info.isExpired()) {
                    boolean noTags = info.getTags().isEmpty();
                    MediaSet2 mediaSet = this.$mediaSink.mediaSet;
                    if (!noTags) {
                        // Each tag key is looked up in the media manager, and unknown keys are
                        // skipped without being marked. pendingIds.add returns false for a key
                        // already present, so a tagged item shared by several results is pushed
                        // only once.
                        for (MediaKey relatedId : (Set<MediaKey>) info.getTags()) {
                            MediaInfo2 related = ((MediaManagerImpl) this.$model.getMediaManager()).getMediaInfo(relatedId);
                            if (related != null && this.$model.pendingIds.add(relatedId)) {
                                mediaSet.updateMedia(related);
                            }
                        }
                    } else {
                        // Here the add result is ignored, so an item without tags is updated even
                        // if it is already pending.
                        this.$model.pendingIds.add(info.getKey());
                        mediaSet.updateMedia(info);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                MediaInfo2 info = (MediaInfo2) arg;
                if (this.$model.pendingIds.contains(info.getKey())) {
                    boolean video = info.isTrashed();
                    MediaSet2 mediaSet = this.$mediaSink.mediaSet;
                    // Trashed or expired items are removed from the set, while pendingIds keeps
                    // their key.
                    if (!video && !info.isExpired()) {
                        mediaSet.putMedia(info);
                    } else {
                        MediaKey key = info.getKey();
                        mediaSet.removeMediaKey(key);
                    }
                }
                return Boolean.TRUE;
            }
        }
    }
}
