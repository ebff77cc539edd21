/*
 * Forwards MediaPlayer completion to the VideoPlayer's onCompletion callback, passing the
 * VideoPlayer rather than the MediaPlayer.
 */
package app.media2;

import android.media.MediaPlayer;
import app.gallery.ui.VideoViewCallback;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPlayer player;

    public PlaybackCompletionListener(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Read on each completion, so a callback set or cleared later is honoured; with none set,
        // nothing happens.
        VideoViewCallback videoViewCallback = this.player.onCompletion;
        if (videoViewCallback != null) {
            videoViewCallback.invoke(this.player);
        }
    }
}
