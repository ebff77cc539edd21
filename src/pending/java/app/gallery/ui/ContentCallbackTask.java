package app.gallery.ui;

import com.taltato.gallery.view.MediaView;

/**
 * Posted by a MediaView that reuses a video whose audio or duration was already ready before the
 * view's listeners were set: it reports that state to the MediaView's listeners afterwards. Kind 0
 * reports audio ready; any other kind reports the video's duration.
 */
public final class ContentCallbackTask implements Runnable {
    public final MediaView mediaView;
    public final VideoView videoView;
    public final int kind;

    public ContentCallbackTask(MediaView mediaView, VideoView videoView, int kind) {
        this.mediaView = mediaView;
        this.videoView = videoView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoView videoView = this.videoView;
        if (this.kind == 0) {
            // The same forwarding as the video's own audio-ready listener.
            new MediaViewRenderedListener(this.mediaView, 2).invoke(videoView);
        } else {
            // The same forwarding as the video's own duration-ready listener.
            new MediaViewListener(this.mediaView, 3).invoke(videoView, videoView.getVideoDuration());
        }
    }
}
