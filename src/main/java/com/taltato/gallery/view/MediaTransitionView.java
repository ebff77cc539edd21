/*
 * Animates a media drawable from a start rectangle to an end rectangle over a given duration,
 * while drawing a background whose alpha and level follow the same progress. startTransition
 * records the timing and bounds and starts a redraw loop. onDraw computes the progress and keeps
 * invalidating until the duration has passed, then tells the listener. Cancelling, or starting
 * over during a run, tells the earlier listener that it was interrupted.
 */
package com.taltato.gallery.view;

import app.util.StringFormatter;

import app.util.MathUtil;

import app.media.DrawableCallback;
import app.media.RoundedDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.collection.TaskUtils;
import app.collection.LogConfig;

import app.gallery.ui.MediaStateDrawable;

import app.anim.CubicEasing;

import kotlin.jvm.functions.Function3;

import app.protobuf.Preconditions;

public final class MediaTransitionView extends View {
    public Drawable backgroundDrawable;
    /**
     * The last alpha applied to the background, between 0 and 1, as read by getBackgroundAlpha.
     */
    public float backgroundAlpha;
    /**
     * Despite its name, this holds a mutated copy of the background, so alpha and level changes do
     * not touch the drawable passed in.
     */
    public Drawable mediaDrawable;
    public float endBackgroundAlpha;
    public DecelerateInterpolator transitionInterpolator;
    public long transitionDuration;
    /**
     * A value above 0 means a transition is running; 0 means none is running.
     */
    public long transitionStartTime;
    public MediaStateDrawable mediaState;
    public final Rect endBounds = new Rect();
    public final Rect currentBounds = new Rect();
    public final Rect startBounds = new Rect();
    public float startBackgroundAlpha;
    /**
     * Created once and reused for every media drawable, so drawable invalidations keep reaching
     * this view.
     */
    public DrawableCallback transitionCallback;
    /**
     * Receives this view, the media drawable, and true when the run was interrupted or false when
     * it completed.
     */
    public Function3 transitionListener;

    public MediaTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
    }

    public final void cancelTransition() {
        Drawable mediaDrawable;
        MediaStateDrawable mediaState = this.mediaState;
        // Detaches the callback first, so the old drawable can no longer trigger redraws of this
        // view.
        if (mediaState != null && (mediaDrawable = mediaState.currentDrawable) != null) {
            mediaDrawable.setCallback(null);
        } else {
            mediaDrawable = null;
        }
        MediaStateDrawable mediaState2 = this.mediaState;
        if (mediaState2 != null) {
            mediaState2.setMediaDrawable(null);
        }
        this.transitionInterpolator = null;
        // The listener is cleared before it is called, and it is called only if a media drawable
        // still exists.
        if (this.transitionStartTime > 0) {
            String tag = LogConfig.TAG;
            Log.w(TaskUtils.galleryTag("MediaTransitionView"), "cancelTransition, cancel during transitioning");
            Function3 callback3 = this.transitionListener;
            this.transitionStartTime = 0L;
            this.transitionListener = null;
            if (mediaDrawable == null) {
                Log.e(TaskUtils.galleryTag("MediaTransitionView"), "cancelTransition, transitioning without media drawable");
                return;
            } else {
                if (callback3 != null) {
                    callback3.invoke(this, mediaDrawable, true);
                    return;
                }
                return;
            }
        }
        String tag2 = LogConfig.TAG;
        if (LogConfig.debugEnabled) {
            Log.v(TaskUtils.galleryTag("MediaTransitionView"), "cancelTransition");
        }
    }

    /** isTransitioning under the name the grid fragment uses. */
    public final boolean isRunning() {
        return isTransitioning();
    }

    public final boolean isTransitioning() {
        return this.transitionStartTime > 0;
    }

    public final void startTransition(Drawable drawable, float startBackgroundAlpha, Rect startBounds, float endBackgroundAlpha, Rect endBounds, long duration, DecelerateInterpolator interpolator, Function3 callback) {
        Preconditions.checkNotNullParameter(startBounds, "startMediaBounds");
        Preconditions.checkNotNullParameter(endBounds, "endMediaBounds");
        // Alphas must lie between 0 and 1 inclusive, and the duration must not be negative. A
        // duration of 0 makes the first frame final.
        if (!(0.0f <= startBackgroundAlpha && startBackgroundAlpha <= 1.0f)) {
            throw new IllegalArgumentException(("Invalid start background alpha: " + startBackgroundAlpha + ".").toString());
        }
        if (!(0.0f <= endBackgroundAlpha && endBackgroundAlpha <= 1.0f)) {
            throw new IllegalArgumentException(("Invalid end background alpha: " + endBackgroundAlpha + ".").toString());
        }
        if (duration < 0) {
            throw new IllegalArgumentException(StringFormatter.surround(duration, "Invalid duration: ", "."));
        }
        // Restarting during a run reports the previous run to its listener as interrupted (true)
        // before the new run replaces it.
        if (this.transitionStartTime > 0) {
            if (getMediaDrawable() == null) {
                String tag = LogConfig.TAG;
                Log.w(TaskUtils.galleryTag("MediaTransitionView"), "startTransition, start during transitioning without media drawable");
            } else {
                String tag2 = LogConfig.TAG;
                Log.w(TaskUtils.galleryTag("MediaTransitionView"), "startTransition, start during transitioning");
                Function3 callback3 = this.transitionListener;
                if (callback3 != null) {
                    Drawable mediaDrawable = getMediaDrawable();
                    Preconditions.checkNotNull(mediaDrawable);
                    callback3.invoke(this, mediaDrawable, true);
                }
            }
        } else {
            String tag3 = LogConfig.TAG;
            if (LogConfig.debugEnabled) {
                Log.v(TaskUtils.galleryTag("MediaTransitionView"), "startTransition");
            }
        }
        // Uses elapsedRealtime, the same clock onDraw measures against.
        this.transitionStartTime = SystemClock.elapsedRealtime();
        this.transitionDuration = duration;
        this.transitionInterpolator = interpolator;
        if (this.mediaState == null) {
            this.mediaState = new MediaStateDrawable(this);
        }
        MediaStateDrawable state = this.mediaState;
        Preconditions.checkNotNull(state);
        DrawableCallback callback2 = this.transitionCallback;
        if (callback2 == null) {
            callback2 = new DrawableCallback(1, this);
            this.transitionCallback = callback2;
        }
        // The callback is set before the drawable is handed to the state holder, so its
        // invalidations reach this view.
        drawable.setCallback(callback2);
        state.setMediaDrawable(drawable);
        this.endBackgroundAlpha = startBackgroundAlpha;
        this.startBounds.set(startBounds);
        this.startBackgroundAlpha = endBackgroundAlpha;
        this.endBounds.set(endBounds);
        this.transitionListener = callback;
        // Triggers the first onDraw, which keeps invalidating until the run ends.
        invalidate();
    }

    /**
     * Has an effect only during a transition. It moves the shared callback from the old drawable
     * to the new one so that the new one drives redraws.
     */
    public final void replaceMediaDrawable(RoundedDrawable it) {
        if (isTransitioning()) {
            Drawable mediaDrawable = getMediaDrawable();
            if (mediaDrawable != null) {
                mediaDrawable.setCallback(null);
            }
            it.setCallback(this.transitionCallback);
            MediaStateDrawable mediaState = this.mediaState;
            if (mediaState != null) {
                mediaState.setMediaDrawable(it);
            }
        }
    }

    @Override // android.view.View
    public Drawable getBackground() {
        return this.backgroundDrawable;
    }

    public final float getBackgroundAlpha() {
        return this.backgroundAlpha;
    }

    public final Drawable getMediaDrawable() {
        MediaStateDrawable mediaState = this.mediaState;
        if (mediaState != null) {
            return mediaState.currentDrawable;
        }
        return null;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Rect bounds = this.currentBounds;
        Preconditions.checkNotNullParameter(canvas, "canvas");
        long elapsed;
        boolean idle;
        // Progress is elapsed time over duration, eased by the interpolator if one is set. For
        // example, a duration of 300 with 150 elapsed and no interpolator gives 0.5. At or past
        // the duration, progress is 1.
        if (this.transitionStartTime >= 0) {
            elapsed = SystemClock.elapsedRealtime() - this.transitionStartTime;
            idle = false;
        } else {
            elapsed = this.transitionDuration;
            idle = true;
        }
        float f;
        if (!idle) {
            long duration = this.transitionDuration;
            if (elapsed < duration) {
                DecelerateInterpolator decelerateInterpolator = this.transitionInterpolator;
                if (decelerateInterpolator != null) {
                    f = decelerateInterpolator.getInterpolation((float) elapsed / duration);
                } else {
                    f = (float) elapsed / duration;
                }
            } else {
                f = 1.0f;
            }
        } else {
            f = 1.0f;
        }
        if (!idle || this.mediaState != null) {
            int save = canvas.save();
            // Clamps progress to 0..1 for the drawable levels. The raw value is still used for
            // alpha and bounds.
            float easeFraction = f >= 1.0f ? 1.0f : f <= 0.0f ? 0.0f : f;
            try {
                Drawable background = this.mediaDrawable;
                if (background != null) {
                    float alpha = CubicEasing.interpolate(this.startBackgroundAlpha, this.endBackgroundAlpha, f, this.endBackgroundAlpha);
                    if (alpha >= 1.0f) {
                        alpha = 1.0f;
                    } else if (alpha <= 0.0f) {
                        alpha = 0.0f;
                    }
                    this.backgroundAlpha = alpha;
                    // The alpha is clamped to 0..1 and then scaled to 0..255 for
                    // Drawable.setAlpha. The level is scaled to 0..10000, the range Drawable
                    // levels use.
                    background.setAlpha(MathUtil.round(255 * alpha));
                    background.setLevel(MathUtil.round(10000 * easeFraction));
                    background.setBounds(0, 0, getWidth(), getHeight());
                    background.draw(canvas);
                }
                // Media bounds move linearly from the start bounds to the end bounds
                Rect start = this.startBounds;
                int i = start.left;
                int i2 = start.top;
                int i3 = start.right;
                int i4 = start.bottom;
                Rect end = this.endBounds;
                int i5 = end.left;
                int i6 = end.top;
                int i7 = end.right;
                int i8 = end.bottom;
                // Each edge moves by its difference times progress, rounded. For example, a left
                // edge going from 0 to 100 at 0.5 lands at 50.
                bounds.set(i + MathUtil.round((i5 - i) * f), i2 + MathUtil.round((i6 - i2) * f), i3 + MathUtil.round((i7 - i3) * f), i4 + MathUtil.round((i8 - i4) * f));
                MediaStateDrawable it = this.mediaState;
                if (it != null) {
                    it.setBounds(bounds);
                    it.setLevel(MathUtil.round(10000 * easeFraction));
                    it.draw(canvas);
                }
            } finally {
                // Restores the canvas even if a drawable throws while drawing.
                canvas.restoreToCount(save);
            }
            if (!idle) {
                // Once the duration is reached, the run's fields are reset before the listener is
                // called with false, and no further invalidate is queued.
                if (elapsed >= this.transitionDuration) {
                    String tag = LogConfig.TAG;
                    if (LogConfig.debugEnabled) {
                        Log.v(TaskUtils.galleryTag("MediaTransitionView"), "onDraw, complete transitioning");
                    }
                    Function3 callback3 = this.transitionListener;
                    this.transitionStartTime = 0L;
                    this.transitionInterpolator = null;
                    this.transitionListener = null;
                    Drawable mediaDrawable;
                    MediaStateDrawable mediaState2 = this.mediaState;
                    if (mediaState2 != null && (mediaDrawable = mediaState2.currentDrawable) != null) {
                        if (callback3 != null) {
                            callback3.invoke(this, mediaDrawable, false);
                            return;
                        }
                        return;
                    } else {
                        Log.e(TaskUtils.galleryTag("MediaTransitionView"), "onDraw, complete transitioning without media drawable");
                        return;
                    }
                }
                // Requests the next frame while the run is still in progress.
                invalidate();
            }
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Consumes every touch, so views underneath receive none while this view covers them.
        return true;
    }

    @Override // android.view.View
    public void setBackground(Drawable background) {
        this.backgroundDrawable = background;
        this.mediaDrawable = background != null ? background.mutate() : null;
        invalidate();
    }
}
