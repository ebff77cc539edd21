package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;

/**
 * System set of every displayable video.
 */
public final class VideoMediaSet extends MediaSet2 {
    public VideoMediaSet(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        return mediaInfo.isVideo() && super.isDisplayable(mediaInfo);
    }
}
