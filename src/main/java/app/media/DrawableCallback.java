/*
 * Drawable.Callback adapter that routes invalidate, schedule and unschedule requests to the one
 * target chosen by kind. Drawable targets receive these calls as self-invalidation and
 * self-scheduling. The two view targets use invalidate, postDelayed and removeCallbacks instead.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import app.gallery.ui.PhotoView;

import com.taltato.gallery.view.MediaTransitionView;


import app.protobuf.Preconditions;

// Forwards drawable callbacks to the target selected by kind: a PhotoDrawable,
// a MediaTransitionView, a PhotoView or any other Drawable.
public final class DrawableCallback implements Drawable.Callback {
    /**
     * kind 0 expects a PhotoDrawable, 1 a MediaTransitionView, 2 a PhotoView and any other value a
     * Drawable. Any other target type fails with ClassCastException.
     */
    public final int kind;
    /**
     * Cast on every call to the type that kind selects.
     */
    public final Object target;

    public DrawableCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // Kinds 0 to 2 reject a null who before forwarding; the default branch does not check it.
        switch (kind) {

            case 0: {
                Preconditions.checkNotNull(who, "who");
                ((PhotoDrawable) target).invalidateSelf();
                break;
            }

            case 1: {
                Preconditions.checkNotNull(who, "who");
                ((MediaTransitionView) target).invalidate();
                break;
            }

            case 2: {
                Preconditions.checkNotNull(who, "who");
                ((PhotoView) target).invalidate();
                break;
            }

            default: {
                ((Drawable) target).invalidateSelf();
                break;
            }
        }
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        switch (kind) {

            case 0: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((PhotoDrawable) target).scheduleSelf(what, when);
                break;
            }

            case 1: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((MediaTransitionView) target).postDelayed(what, when - SystemClock.uptimeMillis());
                break;
            }

            case 2: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((PhotoView) target).postDelayed(what, when - SystemClock.uptimeMillis());
                break;
            }

            default: {
                ((Drawable) target).scheduleSelf(what, when);
                break;
            }
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        switch (kind) {

            case 0: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((PhotoDrawable) target).unscheduleSelf(what);
                break;
            }

            case 1: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((MediaTransitionView) target).removeCallbacks(what);
                break;
            }

            case 2: {
                Preconditions.checkNotNull(who, "who");
                Preconditions.checkNotNull(what, "what");
                ((PhotoView) target).removeCallbacks(what);
                break;
            }

            default: {
                ((Drawable) target).unscheduleSelf(what);
                break;
            }
        }
    }
}
