/*
 * Posted runnable that forwards a VideoView readiness event to the MediaView's listener, but only
 * if that video is still the view's media presenter when the runnable runs, so a post from a video
 * that has since been replaced is dropped. Kind 0 reports audio ready; any other kind reports
 * duration ready together with the video's duration.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.taltato.gallery.view.MediaView;

public final class MediaTransitionEndListener implements Runnable {
    public final int kind;
    public final MediaView view;
    public final VideoView video;

    public MediaTransitionEndListener(MediaView view, VideoView video, int i) {
        this.kind = i;
        this.view = view;
        this.video = video;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The ready flag is read again at run time, not at posting time.
                if (this.view.mediaPresenter == this.video && this.video.audioReady) {
                    Function1 callback = this.view.audioReadyListener;
                    if (callback != null) {
                        callback.invoke(this.view);
                    }
                }
                return;
            default:
                if (this.view.mediaPresenter == this.video && this.video.durationReady) {
                    Function2 listener = this.view.videoDurationReadyListener;
                    if (listener != null) {
                        listener.invoke(this.view, this.video.getVideoDuration());
                    }
                }
                return;
        }
    }

}
