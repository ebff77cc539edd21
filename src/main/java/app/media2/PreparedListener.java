package app.media2;

import android.media.MediaPlayer;

/**
 * Listener on video player preparation.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * Initialize new {@link PreparedListener} instance.
     */
    public PreparedListener(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Called when player prepared.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // update state
        this.videoPlayer.state = PlayerState.PREPARED;

        // notify preparation done
        var callback = this.videoPlayer.onPrepared;
        // The callback is optional; with none set, only the state changes.
        if (callback != null) {
            callback.invoke(this.videoPlayer);
        }
    }

    public final VideoPlayer videoPlayer;
}
