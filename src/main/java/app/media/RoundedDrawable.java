/*
 * Wraps the input drawable in a FocalPointDrawable and clips it to a rounded rectangle. On each
 * draw the level, from 0 to 10000, becomes a progress value that CubicEasing applies between the
 * start and end values of the radius and the focus. The eased focus is written into the wrapped
 * FocalPointDrawable before drawing, and dismissal is answered by the input drawable when it is
 * Cancellable.
 */
package app.media;

import app.media2.Cancellable;

import app.anim.CubicEasing;

import app.protobuf.Preconditions;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

// Wraps the input in a FocalPointDrawable and clips it to a rounded rect. The
// corner radius and the focus point are interpolated by the drawable's level.
public final class RoundedDrawable extends DrawableWrapper implements Cancellable {
    /**
     * Created on the first rounded draw and then reused; it is rebuilt from the bounds on each
     * rounded draw.
     */
    public Path clipPath;
    /**
     * The unwrapped input, kept for isDismissed; drawing goes through the FocalPointDrawable
     * wrapper.
     */
    public final Drawable inputDrawable;
    public final float endFocusX;
    public final float endFocusY;
    public final float startFocusX;
    public final float startFocusY;
    public final float endRadius;
    public final float startRadius;

    // Each set bit of defaultMask replaces the matching argument by its default value.
    public RoundedDrawable(Drawable inputDrawable, float endFocusX, float endFocusY, float startFocusX, float startFocusY, float endRadius, float startRadius, int defaultMask) {
        super(new FocalPointDrawable(Preconditions.checkNotNull(inputDrawable, "inputDrawable")));
        // Mask value 2 defaults endFocusX, 4 endFocusY, 8 startFocusX and 16 startFocusY to 0.5;
        // 32 defaults endRadius and 64 startRadius to 0. Value 1 is not read. Example: mask 96
        // makes both radii 0, so draw never clips.
        endFocusX = (defaultMask & 2) != 0 ? 0.5F : endFocusX;
        endFocusY = (defaultMask & 4) != 0 ? 0.5F : endFocusY;
        startFocusX = (defaultMask & 8) != 0 ? 0.5F : startFocusX;
        startFocusY = (defaultMask & 16) != 0 ? 0.5F : startFocusY;
        endRadius = (defaultMask & 32) != 0 ? 0.0F : endRadius;
        startRadius = (defaultMask & 64) != 0 ? 0.0F : startRadius;
        this.inputDrawable = inputDrawable;
        this.endFocusX = endFocusX;
        this.endFocusY = endFocusY;
        this.startFocusX = startFocusX;
        this.startFocusY = startFocusY;
        this.endRadius = endRadius;
        this.startRadius = startRadius;
    }

    @Override
    public final void draw(Canvas canvas) {
        Preconditions.checkNotNull(canvas, "canvas");
        // The level runs from 0 to 10000, so level 5000 gives progress 0.5.
        float progress = (float) this.getLevel() / 10000.0F;
        float radiusFrom = this.startRadius;
        float radius = CubicEasing.interpolate(radiusFrom, this.endRadius, progress, this.endRadius);
        Rect bounds = this.getBounds();
        Preconditions.checkNotNullValue(bounds, "getBounds(...)");
        if (!bounds.isEmpty()) {
            Drawable foreground = this.getDrawable();
            FocalPointDrawable focal = foreground instanceof FocalPointDrawable ? (FocalPointDrawable)foreground : null;
            if (focal != null) {
                float focusX = this.startFocusX;
                focusX = CubicEasing.interpolate(focusX, this.endFocusX, progress, this.endFocusX);
                // A focus that is NaN or infinite throws IllegalArgumentException before anything
                // is drawn. focusX is stored before focusY is checked.
                if (!Float.isInfinite(focusX) && !Float.isNaN(focusX)) {
                    focal.focusX = focusX;
                    focal.invalidateSelf();
                    float focusY = this.startFocusY;
                    focusY = CubicEasing.interpolate(focusY, this.endFocusY, progress, this.endFocusY);
                    if (!Float.isInfinite(focusY) && !Float.isNaN(focusY)) {
                        focal.focusY = focusY;
                        focal.invalidateSelf();
                    } else {
                        throw new IllegalArgumentException();
                    }
                } else {
                    throw new IllegalArgumentException();
                }
            }

            // A radius of 0.5 px or less skips the save and the clip, and the wrapper is drawn
            // unclipped.
            if (Math.abs(radius) > 0.5F) {
                int checkpoint = canvas.save();
                Path path = this.clipPath;
                if (path == null) {
                    path = new Path();
                    this.clipPath = path;
                }

                path.reset();
                // Every corner uses the same radius on both axes, in bounds coordinates.
                path.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, Path.Direction.CW);
                canvas.clipPath(path);
                super.draw(canvas);
                // Restoring removes the clip, so the rounded path does not affect later drawing on
                // the canvas.
                canvas.restoreToCount(checkpoint);
            } else {
                super.draw(canvas);
            }
        }
    }

    @Override
    public final boolean isDismissed() {
        Drawable input = this.inputDrawable;
        input = input instanceof Cancellable ? input : null;
        // An input that is not Cancellable never counts as dismissed.
        return input != null ? ((Cancellable)input).isDismissed() : false;
    }
}
