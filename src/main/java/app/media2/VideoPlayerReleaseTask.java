/*
 * Wraps a VideoPlayer in a Runnable so its follow-up work can be posted. run reads the player's
 * callback or underlying MediaPlayer only when it executes, so changes made to them before then
 * are seen.
 */
package app.media2;

import android.media.MediaPlayer;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.VideoViewCallback;

/**
 * Type 0 (the seek runner) notifies the seek-complete callback. Any other type releases the
 * MediaPlayer.
 */
public final class VideoPlayerReleaseTask implements Runnable {
    public final int type;
    public final VideoPlayer player;

    public VideoPlayerReleaseTask(VideoPlayer videoPlayer, int i) {
        this.type = i;
        this.player = videoPlayer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoPlayer videoPlayer = this.player;
        switch (this.type) {
            case 0:
                // A missing seek callback makes the run a no-op.
                VideoViewCallback videoViewCallback = videoPlayer.onSeekComplete;
                if (videoViewCallback != null) {
                    videoViewCallback.invoke(videoPlayer);
                    return;
                }
                return;
            default:
                // Release errors are logged with their Throwable and swallowed, so run never
                // throws into the thread that executes it.
                try {
                    ((MediaPlayer) videoPlayer.player).release();
                    return;
                } catch (Throwable th) {
                    String str = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag("VideoPlayer"), "close, error occurred while releasing MediaPlayer", th);
                    return;
                }
        }
    }
}
