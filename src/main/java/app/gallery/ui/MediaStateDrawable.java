/*
 * Cross-fades a view's media drawable: the previous drawable is drawn at full alpha and the new
 * one on top, its alpha rising over 200 ms. setMediaDrawable swaps the pair and stamps a start
 * time. draw derives the fade from elapsed clock time, drops the previous drawable when the fade
 * ends, and keeps invalidating the owning view until then.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.util.MathUtil;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import com.taltato.gallery.view.MediaTransitionView;

/* Drawable that fades in a new media drawable over the previous one.
 */
public final class MediaStateDrawable extends Drawable {
    public Drawable currentDrawable;
    public final MediaTransitionView view;
    public Drawable previousDrawable;
    /**
     * elapsedRealtime at which the running fade began; 0 means no fade is running and the current
     * drawable is drawn opaque.
     */
    public long transitionStartTime;

    public MediaStateDrawable(final MediaTransitionView view) {
        Preconditions.checkNotNullParameter(view, "view");
        this.view = view;
    }

    @Override
    public void setAlpha(int arg1) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Setting the same drawable again does nothing. A first drawable, or one set after null, has
     * no predecessor and appears without a fade; null clears both drawables and any running fade.
     */
    public final void setMediaDrawable(final Drawable currentMediaDrawable) {
        // Compare current media drawable.
        final Drawable currentDrawable = this.currentDrawable;
        if (currentDrawable == currentMediaDrawable) {
            return;
        }

        this.previousDrawable = currentDrawable;
        this.currentDrawable = currentMediaDrawable;

        if (this.currentDrawable == null) {
            this.previousDrawable = null;
            this.transitionStartTime = 0L;
        } else if (this.previousDrawable != null) {
            long transitionStartTime = this.transitionStartTime;
            // A swap during a running fade keeps the old start time: the drawable that was fading
            // in becomes the previous one, and the new one continues from the fraction already
            // reached, for example half alpha 100 ms in.
            if (transitionStartTime == 0L) {
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("MediaTransitionView"), "setMediaDrawable, start transitioning to new media drawable");
                }

                this.transitionStartTime = SystemClock.elapsedRealtime();
            } else if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag("MediaTransitionView"), "setMediaDrawable, continue transitioning to new media drawable");

            }
        }

        this.view.invalidate();
    }

    @Override
    public final void draw(Canvas canvasNew) {
        Preconditions.checkNotNullParameter(canvasNew, "canvas");

        // Check bounds.
        final Rect bounds = getBounds();
        Preconditions.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // With empty bounds nothing is drawn and no redraw is requested; because the fraction
        // comes from the clock, the fade resumes at its time-based point once bounds are set.
        if (bounds.isEmpty()) {
            return;
        }

        // Draw previous drawable.
        final Drawable previousDrawable = this.previousDrawable;
        if (previousDrawable != null) {
            previousDrawable.setBounds(bounds);
            previousDrawable.setLevel(getLevel());
            previousDrawable.draw(canvasNew);
        }

        // Draw current drawable.
        final Drawable currentDrawable = this.currentDrawable;
        if (currentDrawable != null) {
            final long transitionStartTime = this.transitionStartTime;
            final float animatedFraction;

            if (transitionStartTime > 0) {
                // The fade lasts 200 ms. For example, 50 ms after the start the fraction is 0.25
                // and the alpha is 64; from 200 ms on the fraction is held at 1.
                animatedFraction = Math.min((float) (SystemClock.elapsedRealtime() - transitionStartTime) / 200L, 1F);
            } else {
                animatedFraction = 1F;
            }

            // Interpolate alpha by elapsed time and duration.
            currentDrawable.setAlpha(MathUtil.roundToInt(animatedFraction * 255));
            currentDrawable.setBounds(bounds);
            currentDrawable.setLevel(getLevel());
            currentDrawable.draw(canvasNew);

            // Complete transition.
            if (animatedFraction >= 1 && this.transitionStartTime > 0) {
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("MediaTransitionView"), "draw, complete transitioning to new media drawable");
                }
                this.previousDrawable = null;
                this.transitionStartTime = 0L;
            }
        }

        // Keep rendering animation..
        if (this.previousDrawable != null) {
            // Each invalidate leads to another draw call, so frames keep coming only while a
            // previous drawable remains.
            this.view.invalidate();
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the fading drawable lets the one beneath or the
        // background show through.
        return -3;
    }
}
