package app.gallery.filter;

import app.media2.MediaInfo2;
import app.media2.MediaKey;

import java.util.List;

/**
 * Look-ups in lists of media information.
 */
public final class MediaListUtils {
    private MediaListUtils() {
    }

    /**
     * Position of the media with the given key, or -1 when the list holds none.
     */
    public static int indexOfMedia(List list, MediaKey key) {
        for (int i = 0, size = list.size(); i < size; i++) {
            // Calling key.equals first means a null key throws. Keys match by equality, and the
            // first match wins.
            if (key.equals(((MediaInfo2) list.get(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }
}
