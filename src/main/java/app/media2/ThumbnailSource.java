package app.media2;

/**
 * Where a thumbnail's bitmaps came from: decoded from the media file, or read back from the
 * thumbnail files on storage.
 */
public enum ThumbnailSource {
    MEDIA,
    STORAGE_CACHE
}
