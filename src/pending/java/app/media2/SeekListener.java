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
        // Fails if listener is null when a seek completes.
        this.videoPlayer.listener.onSeekCompleted();
    }

    public final VideoPlayer videoPlayer;
}
