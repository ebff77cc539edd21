/*
 * Cache key made of a media item's content fields plus a thumbnail size and size index. Its
 * constructors build it from raw fields, from another key of this class, or from a MediaInfo2.
 */
package app.media2;

/** Cache key of a media item at a given thumbnail size. */
public final class MediaInfoWithSize extends MediaContentCacheKey {
    public final ThumbnailSize size;
    public final int sizeIndex;

    public MediaInfoWithSize(MediaKey mediaKey, String mimeType, ThumbnailSize size, int sizeIndex,
                             long dataTakenTime, long dateModifiedTime, int orientation, MediaKind processingState) {
        super(mediaKey, mimeType, dataTakenTime, dateModifiedTime, orientation, processingState);
        this.size = size;
        this.sizeIndex = sizeIndex;
    }

    /**
     * Re-keys an existing entry at another size. The source's inherited values are passed on, and
     * only size and sizeIndex are replaced.
     */
    public MediaInfoWithSize(MediaInfoWithSize source, ThumbnailSize size, int sizeIndex) {
        this(source.mediaKey, source.mimeType, size, sizeIndex, source.dataSize,
                source.lastModified, source.orientation, source.processingState);
    }

    public MediaInfoWithSize(app.media2.MediaInfo2 mediaInfo, ThumbnailSize size, int sizeIndex) {
        this(mediaInfo.getKey(), mediaInfo.getMimeType(), size, sizeIndex,
                mediaInfo.getDateTaken(), mediaInfo.getDateModified(), mediaInfo.getType(), mediaInfo.getLocation());
    }

    @Override
    public final boolean equals(Object other) {
        // Equal only when the inherited fields match and sizeIndex and size agree; size is
        // compared by identity.
        if (other instanceof MediaInfoWithSize that && super.equals(other)) {
            return this.sizeIndex == that.sizeIndex && this.size == that.size;
        }
        return false;
    }
}
