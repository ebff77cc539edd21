package app.media;

import android.graphics.drawable.Drawable;

/**
 * Callback of the thumbnail drawn under a photo drawable's tiles: the thumbnail's invalidations and
 * scheduled frames go to the photo drawable, so its host redraws the whole. The photo drawable
 * keeps this callback in a field, since a drawable holds its callback only weakly.
 */
public final class ThumbnailCallback implements Drawable.Callback {
    public final Drawable owner;

    public ThumbnailCallback(Drawable owner) {
        this.owner = owner;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // The thumbnail's own bounds are ignored, and the whole photo drawable is invalidated.
        owner.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Frames go to the owner's scheduling, and the thumbnail is not named to the host.
        owner.scheduleSelf(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        owner.unscheduleSelf(what);
    }
}
