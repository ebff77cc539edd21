package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;
import app.util.MediaUtils;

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
        return !mediaInfo.isReadOnly() && !mediaInfo.isTrashed() && MediaUtils.isHidden(mediaInfo);
    }
}
