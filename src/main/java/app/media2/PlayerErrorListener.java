/*
 * On a media player error, resets the wrapped player's state to NONE and forwards a "what: N,
 * extra: M" message to its onError listener if one is set.
 */
package app.media2;

import android.media.MediaPlayer;

import app.gallery.ui.VideoViewListener;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayer player;

    public PlayerErrorListener(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        VideoPlayer videoPlayer = this.player;
        videoPlayer.state = PlayerState.NONE;
        VideoViewListener videoViewListener = videoPlayer.onError;
        if (videoViewListener != null) {
            videoViewListener.invoke(videoPlayer, "what: " + what + ", extra: " + extra);
        }
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call its
        // completion listener.
        return false;
    }
}
