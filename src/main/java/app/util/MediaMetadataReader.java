package app.util;

import app.media2.MediaInfo2;
import app.media2.MediaInfoRecord;

/**
 * Snapshots of media items that are stored with a set's state (its cover, its latest media) and
 * read back as JSON later. A media item of a kind that has no snapshot gives none.
 */
public final class MediaMetadataReader {

    private MediaMetadataReader() {
    }

    /** The snapshot of the media item, or null when its kind cannot be snapshot. */
    public static MediaInfoRecord toRecord(MediaInfo2 mediaInfo) {
        // Null for kinds with no snapshot, so callers must test the result before storing or
        // serializing it.
        return MediaInfoRecord.create(mediaInfo);
    }

    /** Same as {@link #toRecord(MediaInfo2)}. */
    public static MediaInfoRecord read(MediaInfo2 mediaInfo) {
        return toRecord(mediaInfo);
    }

    /** Same as {@link #toRecord(MediaInfo2)}. */
    public static MediaInfoRecord createRecord(MediaInfo2 mediaInfo) {
        return toRecord(mediaInfo);
    }
}
