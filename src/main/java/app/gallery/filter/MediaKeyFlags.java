/*
 * Snapshot of boolean states for one media key, read once at construction from the media source
 * that MediaSources.findSource picks for the key. Only a MutableMediaSource yields real values;
 * for any other source, or none, every flag is false. Availability, access and internal checks
 * query the source by the key's mediaId, while isMarked and isHighlighted also use the MediaInfo2
 * passed in.
 */
package app.gallery.filter;

import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.MutableMediaSource;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;

import app.protobuf.Preconditions;

import app.util.MediaUtils;
import com.taltato.gallery.media.MediaSources;
import com.taltato.gallery.media.MediaManagerImpl;

public final class MediaKeyFlags {

    public final MediaKey mediaKey;
    public final boolean isInStore;
    public final boolean hasEntry;
    public final boolean isMarked;
    public final boolean isPinned;
    public final boolean isLocked;
    public final boolean isHighlighted;
    public final boolean isShared;

    public MediaKeyFlags(MediaEvents mediaManager, MediaKey mediaKey, MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaKey, "mediaKey");

        this.mediaKey = mediaKey;

        MediaSource mediaSource = MediaSources.findSource((MediaManagerImpl) mediaManager, mediaKey);
        if (mediaSource instanceof MutableMediaSource) {
            MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) mediaSource;
            String mediaId = mediaKey.mediaId;
            isInStore = mediaStoreSource.isMediaAvailable(mediaId);

            boolean hasEntry = false;
            Preconditions.assertNotNull(mediaStoreSource);
            // hasEntry stays false when the source has no stored info for the id, and is true only
            // for stored info that MediaUtils does not report as unavailable.
            MediaInfo2 storedInfo = (MediaInfo2) mediaStoreSource.mediaInfoByKey.get(mediaId);
            if (storedInfo != null) {
                hasEntry = !MediaUtils.isUnavailable(storedInfo);
            }
            this.hasEntry = hasEntry;
            // Taken from the mediaInfo argument, not from the stored entry.
            isMarked = MediaUtils.isMarked(mediaInfo);

            isPinned = mediaStoreSource.isMediaAvailable(mediaId);
            isLocked = mediaStoreSource.isMediaAccessible(mediaId);

            // Uses the local hasEntry, so highlighting requires a live stored entry as well as a
            // trashed media.
            isHighlighted = hasEntry && mediaInfo.isTrashed();

            isShared = mediaStoreSource.isInternalMedia(mediaId);
        }
        else {
            isInStore = false;
            hasEntry = false;
            isMarked = false;
            isPinned = false;
            isLocked = false;
            isHighlighted = false;
            isShared = false;
        }
    }
}
