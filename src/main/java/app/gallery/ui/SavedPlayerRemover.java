package app.gallery.ui;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.VideoPlayer;

/**
 * Posted when a VideoView keeps its player for an orientation change. Kind 1: when the timeout
 * expires, the player saved for this media is dropped from VideoView.savedPlayers and closed; if a
 * new view already took it out of the map, nothing happens.
 */
public final class SavedPlayerRemover implements Runnable {
    public final int kind;
    public final Object target;

    public SavedPlayerRemover(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                MediaInfo2 mediaInfo = (MediaInfo2) this.target;
                // Only a player actually removed here is closed. If a new view took the entry
                // first, remove gives null and that view keeps the player.
                VideoPlayer player = (VideoPlayer) VideoView.savedPlayers.remove(mediaInfo);
                if (player != null) {
                    Log.println(5, TaskUtils.galleryTag("VideoView"),
                            "updateVideoPlayer, drop saved video player of video " + mediaInfo.getKey() + " because of timeout");
                    player.close();
                }
                return;
            }
            default:
                // Only kind 1 exists; any other kind fails when the task runs.
                throw new IllegalStateException("Unknown kind of saved-player task: " + this.kind);
        }
    }
}
