package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.core.BaseComponent;
import app.media2.MediaSet;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;
import app.util.MediaUtils;

import com.taltato.gallery.R;

/**
 * System set of hidden media. Hidden media never pass the base check, so this set takes them itself;
 * a trashed item belongs to the trash only.
 */
public final class HiddenMediaSet extends MediaSet2 {
    public HiddenMediaSet(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        // The base check is not called, since it turns hidden media away. Read-only and trashed
        // items are therefore excluded here directly.
        return !mediaInfo.isReadOnly() && !mediaInfo.isTrashed() && MediaUtils.isHidden(mediaInfo);
    }

    /** The set's title in the album lists. */
    @Override
    public MediaSet getDetails() {
        MediaSet details = super.getDetails();
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(R.string.album_hidden));
        return details;
    }
}
