/*
 * Creates thumbnails for a filmstrip item by asking the owning fragment's media source provider
 * first. When that yields null, it falls back to a ThumbnailFactory stored on the fragment under
 * the fallbackThumbnailCache property, and returns null only when neither produces one.
 */
package app.gallery.ui;

import app.media2.MediaInfo2;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

import com.taltato.gallery.fragment.FilmstripFragment;

import app.protobuf.Preconditions;

public final class FilmstripThumbnailLoader implements ThumbnailFactory {
    public final FilmstripMediaInfoItemViewHolder holder;

    public FilmstripThumbnailLoader(FilmstripMediaInfoItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public ThumbnailSource2 createThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, long timestamp) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(size, "size");
        FilmstripMediaInfoItemViewHolder holder = this.holder;
        // The primary provider wins whenever it returns a thumbnail.
        ThumbnailSource2 result = holder.fragment.mediaSourceProvider.createThumbnail(mediaInfo, size, timestamp);
        if (result == null) {
            // The fallback is looked up on each miss, so a factory set on the fragment later is
            // still used.
            ThumbnailFactory fallback = (ThumbnailFactory) holder.fragment.getProperty(FilmstripFragment.fallbackThumbnailCache);
            if (fallback != null) {
                return fallback.createThumbnail(mediaInfo, size, timestamp);
            }
            return null;
        } else {
            return result;
        }
    }
}
