package app.media2;

import java.util.Comparator;

public final class MediaComparators {
    /**
     * The default media order, newest taken time first (MediaComparator.DEFAULT_SORT, read at
     * compare time because the two classes initialize each other).
     */
    public static final Comparator DEFAULT = (first, second) -> MediaComparator.DEFAULT_SORT.compare(first, second);

    /**
     * Orders by source first, then id, so it is total when keys are unique.
     */
    public static int compareByKey(MediaInfo2 mediaInfo1, MediaInfo2 mediaInfo2) {
        MediaKey key1 = mediaInfo1.getKey();
        MediaKey key2 = mediaInfo2.getKey();
        int result = key1.sourceName.compareTo(key2.sourceName);
        if (result != 0) {
            return result;
        }
        return key1.mediaId.compareTo(key2.mediaId);
    }

    // Items without a time sort after those with one; when both lack it, their keys decide.
    public static int compareByTimeThenKey(MediaInfo2 mediaInfo1, MediaInfo2 mediaInfo2, long time1, long time2) {
        if (time1 != 0L) {
            if (time2 != 0L) {
                // Only the sign of the difference is used, so the result stays -1, 0 or 1.
                long diff = time1 - time2;
                if (diff > 0L) {
                    return 1;
                }
                if (diff >= 0L) {
                    return 0;
                }
            }
            return -1;
        }
        if (time2 == 0L) {
            return compareByKey(mediaInfo1, mediaInfo2);
        }
        return 1;
    }
}
