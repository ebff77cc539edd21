/*
 * Forwards a child drawable's invalidate and schedule requests to the outer
 * AnimatablePhotoDrawable, so redraws and animation frames go through the outer drawable's own
 * callback. Each method rejects null arguments first.
 */
package app.media;

import app.protobuf.Preconditions;

import android.graphics.drawable.Drawable;

import com.taltato.gallery.drawable.AnimatablePhotoDrawable;

public final class AnimatedDrawableCallback implements Drawable.Callback {
    /**
     * Receives every forwarded request; the who argument is only null-checked and is never passed
     * on.
     */
    public final AnimatablePhotoDrawable drawable;

    public AnimatedDrawableCallback(AnimatablePhotoDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        Preconditions.checkNotNull(drawable, "who");
        this.drawable.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        Preconditions.checkNotNull(drawable, "who");
        Preconditions.checkNotNull(runnable, "what");
        this.drawable.scheduleSelf(runnable, j);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        Preconditions.checkNotNull(drawable, "who");
        Preconditions.checkNotNull(runnable, "what");
        this.drawable.unscheduleSelf(runnable);
    }
}
