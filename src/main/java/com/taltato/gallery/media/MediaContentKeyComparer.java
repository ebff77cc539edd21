package com.taltato.gallery.media;

import app.media2.MediaContentCacheKey;

/**
 * Orders the analysis queues: the most recently taken media first, then the most recently
 * modified. Ties are broken by media key in the queue itself.
 */
public final class MediaContentKeyComparer {

    /**
     * Both fields are sorted descending: a key taken at 2000 comes before one taken at 1000. The
     * result is 0 only when both fields match.
     */
    public final int compareMediaContentKey(MediaContentCacheKey first, MediaContentCacheKey second) {
        // dataSize holds the date taken (see MediaContentCacheKey(MediaInfo2)).
        int byTaken = Long.compare(second.dataSize, first.dataSize);
        if (byTaken != 0) {
            return byTaken;
        }
        return Long.compare(second.lastModified, first.lastModified);
    }
}
