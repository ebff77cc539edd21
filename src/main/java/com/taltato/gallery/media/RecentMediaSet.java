package com.taltato.gallery.media;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.core.BaseComponent;
import app.media2.MediaSet;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;

import com.taltato.gallery.R;

/**
 * System set of the media added in the last 30 days.
 */
public final class RecentMediaSet extends MediaSet2 {
    /**
     * 30 × 86,400,000 ms = 2,592,000,000, which is beyond int range, hence the long arithmetic.
     */
    public static final long RECENT_PERIOD_MS = 30L * 24L * 60L * 60L * 1000L;

    public RecentMediaSet(MediaEvents mediaManager) {
        super(mediaManager, MediaSetKey.RECENT);
    }

    /**
     * The window is measured from the clock on each call, so the same item can pass now and fail
     * on a later check.
     */
    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        // Added times are in milliseconds.
        return mediaInfo.getDateAdded() >= System.currentTimeMillis() - RECENT_PERIOD_MS && super.isDisplayable(mediaInfo);
    }

    /** The set's title in the album lists. */
    @Override
    public MediaSet getDetails() {
        MediaSet details = super.getDetails();
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(R.string.album_recent));
        return details;
    }
}
