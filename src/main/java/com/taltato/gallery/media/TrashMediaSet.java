package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;

/**
 * System set of trashed media, hidden ones included.
 */
public final class TrashMediaSet extends MediaSet2 {
    public TrashMediaSet(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        return !mediaInfo.isReadOnly() && mediaInfo.isTrashed();
    }
}
