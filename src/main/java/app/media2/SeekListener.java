package app.media2;

import android.media.MediaPlayer;

/**
 * Listener on seek is done.
 */
public final class SeekListener implements MediaPlayer.OnSeekCompleteListener {

    /**
     * Initialize new {@link SeekListener} instance.
     */
    public SeekListener(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Called when seek is done.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        // The seek runner tells the seek-complete callback on the handler.
        this.videoPlayer.seekRunner.schedule(0L);
    }

    public final VideoPlayer videoPlayer;
}
