/*
 * Reacts to media events for a camera filmstrip by keeping the sink's media set in line with the
 * keys the model has marked pending. Mode 0 drops pending keys from the set. Any other mode asks
 * the media manager to enumerate the event's keys and hands each info to a FilmstripMediaCallback
 * in mode 1, which puts or removes it.
 */
package app.gallery.filter;

import app.media2.MediaKey;
import app.media2.MediaEvents;
import app.media2.MediaSourceCloser;
import app.media2.MediaBatchUpdate;
import app.media2.PooledMediaSet;
import com.taltato.gallery.lifecycle.CameraFilmstripViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

public final class CameraFilmstripActionHandler implements kotlin.jvm.functions.Function2 {
    /**
     * Fixed at construction: 0 selects the removal path and every other value selects the
     * enumeration path.
     */
    public final int mode;
    public final CameraFilmstripViewModel $model;
    public final MediaSourceCloser $mediaSink;

    public CameraFilmstripActionHandler(CameraFilmstripViewModel model, MediaSourceCloser mediaSink, int mode) {
        this.mode = mode;
        this.$model = model;
        this.$mediaSink = mediaSink;
    }

    @Override
    public final Object invoke(Object mediaManager, Object event) {
        switch (this.mode) {
            case 0: {
                PooledMediaSet e = (PooledMediaSet) event;
                for (MediaKey mediaKey : (Iterable<MediaKey>) e.keys) {
                    // Keys not in pendingIds are not touched, even when the event lists them.
                    if (this.$model.pendingIds.contains(mediaKey)) {
                        this.$mediaSink.mediaSet.removeMediaKey(mediaKey);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                PooledMediaSet e = (MediaBatchUpdate) event;
                MediaEvents manager = this.$model.getMediaManager();
                FilmstripMediaCallback callback = new FilmstripMediaCallback(this.$model, this.$mediaSink, 1);
                ((MediaManagerImpl) manager).enumerateMediaInfos(e.keys, callback);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
