/*
 * Cache key that pairs a media item's content fields with a thumbnail size and size index, built
 * directly from a MediaInfo2.
 */
package app.media2;

/** Cache key of a media item at a given thumbnail size, hashed by media id only. */
public final class MediaInfoSized extends MediaContentCacheKey {
    public final ThumbnailSize size;
    public final int sizeIndex;

    public MediaInfoSized(app.media2.MediaInfo2 mediaInfo, ThumbnailSize size, int sizeIndex) {
        super(mediaInfo.getKey(), mediaInfo.getMimeType(), mediaInfo.getDateTaken(),
                mediaInfo.getDateModified(), mediaInfo.getType(), mediaInfo.getLocation());
        this.size = size;
        this.sizeIndex = sizeIndex;
    }

    @Override
    public final boolean equals(Object other) {
        // Never equal to a MediaInfoWithSize, because both classes are final and each checks its
        // own type.
        if (other instanceof MediaInfoSized that && super.equals(other)) {
            return this.sizeIndex == that.sizeIndex && this.size == that.size;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash uses the media id alone, so keys for one media item at different sizes share a
        // hash and are told apart by equals.
        return this.mediaKey.mediaId.hashCode();
    }
}
