/*
 * Two booleans for a media set, computed once: whether the media manager contains the key, and
 * whether the set is a RelativeAlbum not marked hidden.
 */
package app.gallery.filter;

import com.taltato.gallery.media.MediaManagerImpl;

import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.RelativeAlbum;

import app.protobuf.Preconditions;

public final class MediaSetFlags {

    public final boolean isInSet;
    public final boolean isNotHidden;

    public MediaSetFlags(MediaEvents mediaManager, MediaSetKey mediaSetKey, MediaSet mediaSet) {
        Preconditions.checkNotNullParameter(mediaSetKey, "mediaSetKey");

        isInSet = ((MediaManagerImpl) mediaManager).containsMediaSet(mediaSetKey);
        // Any other MediaSet type, or null, gives false.
        isNotHidden = (mediaSet instanceof RelativeAlbum) && !((RelativeAlbum) mediaSet).hidden;
    }
}
