package widget;

import com.taltato.gallery.view.MediaView;

import functions.Callback2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Passes a change of the media view's presenter (photo, video or container view) on to the media
 * view's own listener, with the media view in place of the presenter. Kind picks the listener:
 * 0 and 5 video state, 1 and 7 opening media file, 2 and 8 valid content, 3 video duration ready,
 * 4 video position, 6 HDR content.
 */
public final class ClipCallback implements Callback2 {
    public final MediaView view;
    public final int kind;

    public ClipCallback(MediaView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object presenter, Object value) {
        Function2 listener;
        // Listeners are read on each call, so a listener replaced after construction is still
        // used.
        switch (this.kind) {
            case 0:
            case 5:
                listener = this.view.videoStateChangedListener;
                break;
            case 1:
            case 7:
                listener = this.view.openingMediaFileChangedListener;
                break;
            case 2:
            case 8:
                listener = this.view.validContentChangedListener;
                break;
            case 3:
                listener = this.view.videoDurationReadyListener;
                break;
            case 4:
                listener = this.view.videoPositionChangedListener;
                break;
            case 6:
                listener = this.view.hdrContentChangedListener;
                break;
            default:
                // An unknown kind fails only when the callback is invoked, not at construction.
                throw new IllegalArgumentException("Unknown media view callback kind: " + this.kind);
        }
        // A change arriving while the listener is unset is dropped.
        if (listener != null) {
            listener.invoke(this.view, value);
        }
        // The listener's own result is discarded, and Unit is returned for the Kotlin function
        // type.
        return Unit.INSTANCE;
    }
}
