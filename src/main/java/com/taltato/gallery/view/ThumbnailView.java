/*
 * Draws a ThumbnailSource2 inside the padded content area, placed according to scaleType, and
 * cross-fades from the previous thumbnail when it changes. setThumbnail saves the old source and
 * sets fadeStartTime. onDraw turns the elapsed time into a fade fraction and draws the old source
 * under the new one with matching alphas. While fading, onDraw adds the view to the static
 * pendingInvalidateViews set and posts redrawScheduler with a 30 ms delay. Rects, paints and the
 * scratch size are cached in fields and reused on every draw.
 */
package com.taltato.gallery.view;

import app.util.MathUtil;

import app.protobuf.ThumbnailSizeCalculator;

import app.media2.BackgroundTask2;
import app.media2.ColorPlaceholder;
import app.media2.ThumbnailSource2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.task.ScheduledRunnable;

import app.collection.Size2;

import app.gallery.ui.ScaleTypeTable;

import java.util.HashSet;

import app.core.UnexpectedFragmentException;

import app.protobuf.Preconditions;

public final class ThumbnailView extends View {
    /**
     * Fade length in milliseconds of SystemClock.elapsedRealtime.
     */
    private static final long FADE_DURATION = 300;
    /**
     * Granularity that setThumbnail uses to round the fade start down.
     */
    private static final int FADE_BLOCK_SIZE = 64;
    private static final long RENDER_DELAY = 30;
    public static final ScheduledRunnable redrawScheduler = new ScheduledRunnable(new BackgroundTask2(3));

    public static HashSet<ThumbnailView> spareInvalidateViews = new HashSet<>();
    /**
     * Shared by all instances. When add returns false the view is already queued, so no second
     * post is made.
     */
    public static HashSet<ThumbnailView> pendingInvalidateViews = new HashSet<>();

    public ImageView.ScaleType scaleType;
    public ThumbnailSource2 thumbnail;
    public ThumbnailSource2 previousThumbnail;

    public Rect boundsRect;
    public Rect destRect;

    public Paint thumbnailPaint;
    public Paint previousPaint;

    /**
     * Scratch Size2 passed to ThumbnailSizeCalculator on each layout call.
     */
    public Size2 scaleCache;

    /**
     * 0 means no fade. Otherwise it holds the elapsedRealtime start, rounded down to a multiple of
     * 64.
     */
    public long fadeStartTime;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scaleType = ImageView.ScaleType.CENTER_CROP;

        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");

        for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
            // Only the raw attribute named scaleType is used. Its int value indexes
            // ScaleTypeTable.scaleTypeValues, with the CENTER_CROP ordinal as the default.
            if (Preconditions.areEqual(attrs.getAttributeName(i), "scaleType")) {
                setScaleType(ScaleTypeTable.scaleTypeValues.get(attrs.getAttributeIntValue(i, ImageView.ScaleType.CENTER_CROP.ordinal())));
            }
        }
    }

    /**
     * Writes the placed rectangle into output and leaves target unchanged. Only CENTER_CROP,
     * CENTER_INSIDE and FIT_XY are handled. Any other scale type throws when the view is drawn.
     */
    public final void layoutThumbnail(ThumbnailSource2 thumbnail, Rect target, Rect output) {
        Size2 size = this.scaleCache;
        if (size == null) {
            size = new Size2();
            this.scaleCache = size;
        }

        ImageView.ScaleType scaleType = this.scaleType;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            ThumbnailSizeCalculator.centerCrop(thumbnail.getWidth(), thumbnail.getHeight(), target, size, output);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            ThumbnailSizeCalculator.centerInside(thumbnail.getWidth(), thumbnail.getHeight(), target, size, output);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            output.set(target);
        } else {
            throw new UnexpectedFragmentException();
        }

        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Half the width minus getAspectRatio() times the width. For example, a width of 200
            // with getAspectRatio() of 0.5 gives 100-100=0 and no shift, while 0.25 gives
            // 100-50=50 px to the right. The y shift uses getScale() the same way.
            int cropX = MathUtil.round((output.width() >> 1) - thumbnail.getAspectRatio() * output.width());
            int cropY = MathUtil.round((output.height() >> 1) - thumbnail.getScale() * output.height());
            output.offset(cropX, cropY);
            // Keep the cropped image covering the target bounds.
            if (output.left > target.left) {
                // Each axis is corrected at most once. If the left edge has moved inside the
                // target it is pulled back; otherwise a right edge that falls short is pushed out
                // to target.right.
                output.offset(target.left - output.left, 0);
            } else if (output.right < target.right) {
                output.offset(target.right - output.right, 0);
            }
            if (output.top > target.top) {
                output.offset(0, target.top - output.top);
            } else if (output.bottom < target.bottom) {
                output.offset(0, target.bottom - output.bottom);
            }
        }
    }

    public final void cancelFade() {
        // Acts only while a fade is pending. The previous source is dropped, and the zero start
        // makes the next draw use full alpha.
        if (fadeStartTime > 0L) {
            fadeStartTime = 0;
            previousThumbnail = null;
            invalidate();
        }
    }

    public final ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public final ThumbnailSource2 getThumbnail() {
        return thumbnail;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Preconditions.checkNotNullParameter(canvas, "canvas");

        ThumbnailSource2 thumbnail = this.thumbnail;
        if (thumbnail == null) {
            return;
        }

        int paddingStart = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Content size is the view size minus padding. Zero or negative sizes draw nothing.
        int contentWidth = getWidth() - (paddingStart + getPaddingRight());
        int contentHeight = getHeight() - (paddingTop + getPaddingBottom());

        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        Rect boundsRect = this.boundsRect;
        if (boundsRect == null) {
            // Recomputed on every draw so that changes in size or padding take effect.
            boundsRect = new Rect(paddingStart, paddingTop, paddingStart + contentWidth, paddingTop + contentHeight);
            this.boundsRect = boundsRect;
        } else {
            boundsRect.set(paddingStart, paddingTop, paddingStart + contentWidth, paddingTop + contentHeight);
        }

        float fadeAlpha = 1;
        boolean inFade;
        if (fadeStartTime > 0L) {
            long dt = SystemClock.elapsedRealtime() - fadeStartTime;
            if (dt < FADE_DURATION) {
                inFade = true;
                // For example, dt=150 gives fadeAlpha 0.5. Because the start was rounded down, dt
                // can already be up to 63 ms on the first draw.
                fadeAlpha = (float) dt / FADE_DURATION;
            } else {
                inFade = false;
            }
        } else {
            inFade = false;
        }

        if (!inFade && previousThumbnail != null) {
            // Once no fade is running, the old source is released and fadeStartTime is zeroed, so
            // later draws skip this path.
            previousThumbnail = null;
            fadeStartTime = 0;
        }

        Rect destRect = this.destRect;
        if (destRect == null) {
            destRect = new Rect();
            this.destRect = destRect;
        }

        ThumbnailSource2 previousThumbnail = this.previousThumbnail;
        // The previous source is drawn first so that the new one composites on top of it.
        if (previousThumbnail != null) {
            layoutThumbnail(previousThumbnail, boundsRect, destRect);
            Paint paint = previousPaint;
            if (paint == null) {
                paint = new Paint();
                paint.setDither(true);
                paint.setFilterBitmap(true);
                previousPaint = paint;
            }
            // The old image stays fully opaque under a loaded new thumbnail. Otherwise it fades
            // out: fadeAlpha 0.25 gives round(0.75*255)=191.
            paint.setAlpha(thumbnail.isLoaded() ? 255 : MathUtil.round((1 - fadeAlpha) * 255));
            previousThumbnail.draw(canvas, destRect, paint, 0);
        }

        layoutThumbnail(thumbnail, boundsRect, destRect);
        Paint paint = thumbnailPaint;
        if (paint == null) {
            paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            thumbnailPaint = paint;
        }
        // Full alpha (255) when not fading. For example, 0.5 gives 128.
        paint.setAlpha(MathUtil.round(fadeAlpha * 255));

        thumbnail.draw(canvas, destRect, paint, 0);

        // A fade in progress schedules its next frame through the shared scheduler instead of
        // calling invalidate.
        if (inFade && pendingInvalidateViews.add(this)) {
            redrawScheduler.postIfAbsent(RENDER_DELAY);
        }
    }

    public final void setScaleType(ImageView.ScaleType value) {
        Preconditions.checkNotNullParameter(value, "value");

        if (scaleType != value) {
            scaleType = value;
            invalidate();
        }
    }

    public final void setThumbnail(ThumbnailSource2 value) {
        // Identity comparison: setting the same instance again changes nothing.
        if (thumbnail != value) {
            previousThumbnail = thumbnail;

            thumbnail = value;

            ColorPlaceholder previousColor;
            if (previousThumbnail instanceof ColorPlaceholder) {
                previousColor = (ColorPlaceholder) previousThumbnail;
            } else {
                previousColor = null;
            }

            long now;
            // Two colour placeholders fade only if their colours differ. With equal colours the
            // old one is kept but is cleared on the next draw because no fade is running.
            if (previousColor != null && value instanceof ColorPlaceholder) {
                int newColor = ((ColorPlaceholder) value).color;
                if (previousColor.color != newColor) {
                    now = SystemClock.elapsedRealtime();
                } else {
                    now = 0L;
                }
            } else if (value != null && (previousThumbnail != null || !(value instanceof ColorPlaceholder))) {
                now = SystemClock.elapsedRealtime();
            } else {
                now = 0;
                previousThumbnail = null;
            }

            fadeStartTime = now;

            if (now > 0) {
                // Align the fade start down to a multiple of the block size.
                fadeStartTime = now & -FADE_BLOCK_SIZE;
                // For example, now=1000 gives 1000 & -64 = 960, so the fade starts 40 ms in the
                // past.
                if (pendingInvalidateViews.add(this)) {
                    redrawScheduler.postIfAbsent(RENDER_DELAY);
                }
            } else {
                // Without a fade, a plain invalidate is enough.
                invalidate();
            }
        }
    }
}
