/*
 * Decides whether two media records describe the same item, either by being the same reference or
 * by matching key, MIME type, taken and modified dates, type and location.
 */
package app.util;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaKind;
import app.protobuf.Preconditions;

public abstract class PhotoUtils {
    public static boolean isSameMedia(MediaInfo2 mediaInfo1, MediaInfo2 mediaInfo2) {
        // Both arguments are read unless they are the same reference, so two nulls compare equal
        // but a single null throws NullPointerException.
        return mediaInfo1 == mediaInfo2 || sameFields(mediaInfo1.getKey(), mediaInfo1.getMimeType(), mediaInfo1.getDateTaken(),
                mediaInfo1.getDateModified(), mediaInfo1.getType(), mediaInfo1.getLocation(),
                mediaInfo2.getKey(), mediaInfo2.getMimeType(), mediaInfo2.getDateTaken(),
                mediaInfo2.getDateModified(), mediaInfo2.getType(), mediaInfo2.getLocation());
    }

    public static boolean sameFields(MediaKey key1, String mimeType1, long dateTaken1, long dateModified1, int type1, MediaKind location1, MediaKey key2, String mimeType2, long dateTaken2, long dateModified2, int type2, MediaKind mediaKind) {
        // Key and MIME type go through Preconditions.areEqual, while the location values are
        // compared by reference.
        if (!Preconditions.areEqual(key1, key2) || dateTaken1 != dateTaken2 || dateModified1 != dateModified2 || !Preconditions.areEqual(mimeType1, mimeType2) || type1 != type2 || location1 != mediaKind) {
            return false;
        }
        return true;
    }
    /** Same as {@link #isSameMedia(MediaInfo2, MediaInfo2)}. */
    public static boolean isSameContent(MediaInfo2 mediaInfo1, MediaInfo2 mediaInfo2) {
        return isSameMedia(mediaInfo1, mediaInfo2);
    }
}
