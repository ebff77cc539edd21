package com.taltato.gallery.media;

import android.os.Environment;

import app.media2.BaseMediaInfo;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.core.BaseComponent;
import app.media2.MediaSet;
import app.media2.MediaSet2;
import app.media2.MediaSetKey;

import com.taltato.gallery.R;

/**
 * System set of screenshots: media whose relative folder is a Screenshots folder (Pictures/Screenshots or
 * DCIM/Screenshots) or one below it.
 */
public final class ScreenshotMediaSet extends MediaSet2 {
    /** Relative folders of the set, with a trailing separator, as media store relative paths. */
    public static final String[] RELATIVE_PATHS = {Environment.DIRECTORY_PICTURES + "/" + Environment.DIRECTORY_SCREENSHOTS + "/", Environment.DIRECTORY_DCIM + "/" + Environment.DIRECTORY_SCREENSHOTS + "/"};

    public ScreenshotMediaSet(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        // Only BaseMediaInfo carries a bucket name, so other media kinds are never screenshots
        // here; media the base set does not display are left out first.
        if (!(mediaInfo instanceof BaseMediaInfo) || !super.isDisplayable(mediaInfo)) {
            return false;
        }
        String bucketName = ((BaseMediaInfo) mediaInfo).getBucketName();
        // Media with no relative folder cannot be placed in a Screenshots folder.
        if (bucketName == null) {
            return false;
        }
        // A relative path without its trailing separator still names the folder itself.
        String folder = bucketName.endsWith("/") ? bucketName : bucketName + "/";
        for (String path : RELATIVE_PATHS) {
            // This is a case-insensitive prefix test. "pictures/screenshots/Sub/" matches, while
            // the trailing separator keeps "Pictures/ScreenshotsOld/" out.
            if (folder.regionMatches(true, 0, path, 0, path.length())) {
                return true;
            }
        }
        return false;
    }

    /** The set's title in the album lists. */
    @Override
    public MediaSet getDetails() {
        MediaSet details = super.getDetails();
        // The media manager must be a BaseComponent, or this cast throws ClassCastException.
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(R.string.album_screenshots));
        return details;
    }
}
