/*
 * Builds a MediaKey from a source's label and a media id. The source is cast to
 * AbstractMediaSource to read the label, so a MediaSource that is not one throws
 * ClassCastException.
 */
package app.util;

import app.media2.MediaKey;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.AbstractMediaSource;
import com.taltato.gallery.media.MediaSource;

public abstract class MediaKeys {
    public static final MediaKey createMediaKey(MediaSource source, String mediaId) {
        Preconditions.checkNotNullParameter(source, "<this>");
        Preconditions.checkNotNullParameter(mediaId, "mediaId");
        return new MediaKey(((AbstractMediaSource) source).label, mediaId);
    }
}
