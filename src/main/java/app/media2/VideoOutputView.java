/*
 * Creates either a SurfaceView or a TextureView, chosen by the ordinal of the view type, and links
 * its surface events to this object's callback fields. A snapshot counter, guarded by lock, is
 * decremented by onSnapshotFinished, which wakes waiters on lock once it reaches zero or below.
 * close detaches the listener from whichever view was created.
 */
package app.media2;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.SwitchThunk;
import app.gallery.ui.VideoViewCallback;
import kotlin.NoWhenBranchMatchedException;
import app.protobuf.Preconditions;

/**
 * View which used to display rendered content of video.
 */
public final class VideoOutputView implements AutoCloseable {


    // Fields.
    public Rect cropRect;
    public final Object lock;
    public VideoViewCallback surfaceAvailableCallback;
    public SwitchThunk surfaceDestroyedCallback;
    public VideoSurfaceCallback surfaceCallback;
    /**
     * Changed under lock in onSnapshotFinished; volatile lets reads outside the lock see the
     * latest count.
     */
    public volatile int pendingSnapshots;
    public final View view;


    // Constructor.
    public VideoOutputView(Context context, OutputViewType viewType) {
        Preconditions.checkNotNullParameter(viewType, "viewType");
        View view;
        switch (viewType.ordinal()) {
            case 0 -> {
                SurfaceView surfaceView = new SurfaceView(context);
                view = surfaceView;
                // With this lifecycle the surface exists while the view is attached to a window.
                surfaceView.setSurfaceLifecycle(SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT);
                surfaceCallback = new VideoSurfaceCallback(this);
                // The callback is kept in a field so close can remove the same instance.
                surfaceView.getHolder().addCallback(surfaceCallback);
            }
            case 1 -> {
                TextureView textureView = new TextureView(context);
                view = textureView;
                textureView.setSurfaceTextureListener(new TextureSurfaceListener(this));
            }
            // Any ordinal other than 0 or 1 throws.
            default -> throw new NoWhenBranchMatchedException();
        }
        lock = new Object();
        this.view = view;
    }


    // Called when taking snapshot finished.
    public static void onSnapshotFinished(VideoOutputView videoOutputView) {
        synchronized (videoOutputView.lock) {
            videoOutputView.pendingSnapshots--;
            if (LogConfig.debugEnabled) {
                final var tag = TaskUtils.toLogTag("VideoOutputView");
                Log.println(Log.VERBOSE, tag, "takeSnapshotAsync, complete, counter: " + videoOutputView.pendingSnapshots);
            }
            // Using <= 0 rather than == 0 still wakes waiters if the count drops below zero.
            if (videoOutputView.pendingSnapshots <= 0) {
                videoOutputView.lock.notifyAll();
            }
        }
    }


    // Dispose.
    @Override
    public void close() {
        final var view = this.view;
        if (view instanceof SurfaceView) {
            final var callback = surfaceCallback;
            if (callback != null)
                ((SurfaceView) view).getHolder().removeCallback(callback);
            // Clearing the field makes a second close skip the removal.
            surfaceCallback = null;
        } else if (view instanceof TextureView) {
            ((TextureView) view).setSurfaceTextureListener(null);
        }
    }
}
