/*
 * Forwards TextureView surface events to the owning VideoOutputView: a new Surface wrapping each
 * available SurfaceTexture goes to surfaceAvailableCallback, and destruction goes to
 * surfaceDestroyedCallback; size changes and frame updates only check their argument.
 */
package app.media2;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import app.protobuf.Preconditions;

// TextureView.SurfaceTextureListener used by VideoOutputView.
public final class TextureSurfaceListener implements TextureView.SurfaceTextureListener {


    // Fields.
    public final VideoOutputView owner;


    // Constructor.
    public TextureSurfaceListener(VideoOutputView owner) {
        this.owner = owner;
    }


    // Called when surface texture is available.
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Preconditions.checkNotNullParameter(surface, "surface");
        // Callbacks are read from the owner at each event, so one set later still receives later
        // events; a null callback just drops the event.
        final var callback = owner.surfaceAvailableCallback;
        if (callback != null)
            callback.invoke(new Surface(surface));
    }


    // Called when surface texture destroyed.
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Preconditions.checkNotNullParameter(surface, "surface");
        final var callback = owner.surfaceDestroyedCallback;
        if (callback != null)
            callback.invoke();
        // Returning true tells TextureView it may release the SurfaceTexture itself once this
        // returns.
        return true;
    }


    // Called when size of surface texture changed.
    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        Preconditions.checkNotNullParameter(surface, "surface");

    }


    // Called when surface texture updated.
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        Preconditions.checkNotNullParameter(surface, "surface");

    }
}
