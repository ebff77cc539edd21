/*
 * Fills its bounds with a color blended between two ARGB colors by the drawable level, where level
 * 0 gives startColor and 10000 gives endColor. The Paint is created lazily by whichever of draw,
 * setAlpha or setColorFilter runs first, and the getters report defaults until then.
 */
package app.media;

import app.util.MathUtil;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.protobuf.Preconditions;

public final class ColorInterpolationDrawable extends Drawable {
    /**
     * Null until first needed; while unset, getAlpha reports 255 and getColorFilter reports null.
     */
    public Paint paint;
    public final int startColor;
    public final int endColor;

    public ColorInterpolationDrawable(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final void draw(Canvas canvas) {
        Preconditions.checkNotNull(canvas, "canvas");
        Paint paint = this.paint;
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            this.paint = paint;
        }
        // Maps level 0 to 10000 onto 0 to 1; e.g. level 5000 gives 0.5.
        float level = getLevel() / 10000.0f;
        int startColor = this.startColor;
        int startAlpha = Color.alpha(startColor);
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);
        int endColor = this.endColor;
        int endAlpha = Color.alpha(endColor);
        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);
        // Each channel is interpolated on its own and clamped to a byte; e.g. red going from 0 to
        // 200 at 0.5 gives 100.
        int interpolatedAlpha = MathUtil.clampByte(startAlpha + (endAlpha - startAlpha) * level);
        int interpolatedRed = MathUtil.clampByte(startRed + (endRed - startRed) * level);
        int interpolatedGreen = MathUtil.clampByte(startGreen + (endGreen - startGreen) * level);
        int interpolatedBlue = MathUtil.clampByte(startBlue + (endBlue - startBlue) * level);
        // setColor sets alpha as well, so each draw replaces any alpha given earlier to setAlpha
        // with the interpolated alpha.
        paint.setColor(Color.argb(interpolatedAlpha, interpolatedRed, interpolatedGreen, interpolatedBlue));
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public final int getAlpha() {
        Paint p = this.paint;
        if (p != null) {
            return p.getAlpha();
        }
        return 255;
    }

    @Override
    public final ColorFilter getColorFilter() {
        Paint p = this.paint;
        if (p != null) {
            return p.getColorFilter();
        }
        return null;
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because the interpolated colors can carry partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int i) {
        Paint p = this.paint;
        if (p == null) {
            p = new Paint();
            p.setStyle(Paint.Style.FILL);
            this.paint = p;
        }
        Preconditions.checkNotNull(p);
        p.setAlpha(i);
        // Redraws so that the new paint state shows.
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        Paint p = this.paint;
        if (p == null) {
            p = new Paint();
            p.setStyle(Paint.Style.FILL);
            this.paint = p;
        }
        Preconditions.checkNotNull(p);
        p.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
