/*
 * Relays surface lifecycle events from a SurfaceHolder to the callbacks currently set on the
 * owning VideoOutputView. Each callback field is read only when its event arrives, so a callback
 * assigned later applies from the next event. A null field means that event is dropped.
 */
package app.media2;

import android.view.Surface;
import android.view.SurfaceHolder;

import app.core.SwitchThunk;
import app.gallery.ui.VideoViewCallback;
import app.protobuf.Preconditions;

public final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    public final VideoOutputView owner;

    public VideoSurfaceCallback(VideoOutputView videoOutputView) {
        this.owner = videoOutputView;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {
        // Size and format changes need no action; only the holder is checked.
        Preconditions.checkParameter(holder, "holder");
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        Preconditions.checkParameter(holder, "holder");
        // A surface created while no callback is set is not delivered again by this class later.
        VideoViewCallback videoViewCallback = this.owner.surfaceAvailableCallback;
        if (videoViewCallback != null) {
            Surface surface = holder.getSurface();
            Preconditions.checkValue(surface, "getSurface(...)");
            videoViewCallback.invoke(surface);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Preconditions.checkParameter(holder, "holder");
        SwitchThunk switchThunk = this.owner.surfaceDestroyedCallback;
        if (switchThunk != null) {
            switchThunk.invoke();
        }
    }
}
