/*
 * Logs each MediaPlayer info event, with its what and extra codes, at debug priority under the
 * VideoPlayer gallery tag, and returns false so the event counts as unhandled.
 */
package app.media2;

import android.media.MediaPlayer;
import android.util.Log;

import app.collection.TaskUtils;

public final class MediaPlayerInfoListener implements MediaPlayer.OnInfoListener {
    public final VideoPlayer owner;

    public MediaPlayerInfoListener(VideoPlayer player) {
        this.owner = player;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        String tag = TaskUtils.galleryTag("VideoPlayer");
        Log.println(3, tag, "setOnInfoListener, what: " + i + ", extra: " + i2);
        return false;
    }
}
