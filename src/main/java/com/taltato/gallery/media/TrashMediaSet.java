/*
 * Defines the trash album as a media set: a membership test picks its items, and the details shown
 * in album lists get a localized title.
 */
package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.core.BaseComponent;
import app.media2.MediaSet;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;

import com.taltato.gallery.R;

/**
 * System set of trashed media, hidden ones included.
 */
public final class TrashMediaSet extends MediaSet2 {
    public TrashMediaSet(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        // Unlike the video set, the base set's test is not consulted; a trashed read-only item is
        // left out.
        return !mediaInfo.isReadOnly() && mediaInfo.isTrashed();
    }

    /** The set's title in the album lists. */
    @Override
    public MediaSet getDetails() {
        MediaSet details = super.getDetails();
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(R.string.album_trash));
        return details;
    }
}
