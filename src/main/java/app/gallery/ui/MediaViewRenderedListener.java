/*
 * Callback that a MediaView gives to its video and photo children. Kinds 0 and 1 log which child
 * has rendered its content and forward the event to the view's contentRenderedListener; any other
 * kind forwards to audioReadyListener. Each kind returns Unit, and the argument is used only
 * through its cast, which throws ClassCastException if the wrong child type arrives.
 */
package app.gallery.ui;

import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.view.MediaView;

public final class MediaViewRenderedListener implements Function1 {
    public final int kind;
    public final MediaView view;

    public MediaViewRenderedListener(MediaView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                VideoView videoView = (VideoView) obj;
                String tag = LogConfig.TAG;
                // Priority 5 is Log.WARN, so this line is printed without checking the verbose
                // flag.
                Log.println(5, TaskUtils.galleryTag("MediaView"), "Video content rendered");
                Function1 contentRenderedListener = this.view.contentRenderedListener;
                if (contentRenderedListener != null) {
                    contentRenderedListener.invoke(this.view);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                PhotoView photoView = (PhotoView) obj;
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("MediaView"), "Photo content rendered");
                Function1 contentRenderedListener = this.view.contentRenderedListener;
                if (contentRenderedListener != null) {
                    contentRenderedListener.invoke(this.view);
                }
                return Unit.INSTANCE;
            }
            // Unlike the two rendered kinds, this one does not log.
            default: {
                VideoView videoView = (VideoView) obj;
                Function1 audioReadyListener = this.view.audioReadyListener;
                if (audioReadyListener != null) {
                    audioReadyListener.invoke(this.view);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
