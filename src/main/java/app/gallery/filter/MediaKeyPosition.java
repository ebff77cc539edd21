/*
 * Carries a media key together with an integer position as list-change information.
 */
package app.gallery.filter;

import app.media2.MediaKey;
import app.event.ListChangeInfo;

public final class MediaKeyPosition
        extends ListChangeInfo {
    public final MediaKey key;
    public final int position;

    public MediaKeyPosition(MediaKey mediaKey, int n) {
        this.key = mediaKey;
        this.position = n;
    }
}
