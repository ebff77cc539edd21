/*
 * Wrapper drawable that places its inner drawable inside the bounds according to a focus point.
 * Each draw computes a target rectangle from the inner drawable's intrinsic size and shifts it by
 * focusX and focusY. It then pulls the rectangle back where an edge has moved inside the bounds,
 * clips to the bounds and draws the inner drawable there. RoundedDrawable writes focusX and focusY
 * directly between draws.
 */
package app.media;

import app.collection.Size2;
import app.protobuf.ThumbnailSizeCalculator;
import app.util.MathUtil;

import app.protobuf.Preconditions;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

// Draws the wrapped drawable fitted to the bounds and shifted by a focus point,
// then moved back so that its edges do not leave gaps inside the bounds.
public final class FocalPointDrawable extends DrawableWrapper {
    /**
     * Set to true in the constructor, so both intrinsic size getters pass the wrapped drawable's
     * size through.
     */
    public final boolean hasIntrinsicSize;
    /**
     * Reused across draws and rewritten each time. It ends up as the bounds given to the inner
     * drawable.
     */
    public final Rect alignedBounds;
    /**
     * Passed to ThumbnailSizeCalculator.calculate together with the sizes and bounds.
     */
    public final Size2 focus;
    /**
     * Fraction of the target width; 0.5 leaves the rectangle centred horizontally.
     */
    public float focusX;
    public float focusY;

    public FocalPointDrawable(Drawable drawable) {
        super(Preconditions.checkNotNull(drawable, "drawable"));
        this.hasIntrinsicSize = true;
        this.alignedBounds = new Rect();
        this.focus = new Size2();
        this.focusX = 0.5F;
        this.focusY = 0.5F;
    }

    @Override
    public final void draw(Canvas canvas) {
        Preconditions.checkNotNull(canvas, "canvas");
        Rect bounds = this.getBounds();
        Preconditions.checkNotNullValue(bounds, "getBounds(...)");
        if (!bounds.isEmpty()) {
            Drawable inner = this.getDrawable();
            if (inner != null) {
                int sourceWidth = inner.getIntrinsicWidth();
                int sourceHeight = inner.getIntrinsicHeight();
                Rect adjustedBounds = this.alignedBounds;
                // An inner drawable without an intrinsic size (Drawable reports -1 for none)
                // simply gets the bounds.
                if (sourceWidth > 0 && sourceHeight > 0) {
                    ThumbnailSizeCalculator.calculate(sourceWidth, sourceHeight, bounds, this.focus, adjustedBounds);
                } else {
                    adjustedBounds.set(bounds);
                }

                int targetWidth = adjustedBounds.width();
                int targetHeight = adjustedBounds.height();
                // The offset is half the width minus width times focus. For width 200, focusX 0.5
                // gives 0, focusX 0 gives +100 and focusX 1 gives -100, so the focus point moves
                // toward the centre.
                int horizontalOffset = MathUtil.round((float)(targetWidth >> 1) - (float)targetWidth * this.focusX);
                int verticalOffset = MathUtil.round((float)(targetHeight >> 1) - (float)targetHeight * this.focusY);
                adjustedBounds.offset(horizontalOffset, verticalOffset);
                int adjustedLeft = adjustedBounds.left;
                int boundsLeft = bounds.left;
                int adjustedRight;
                int boundsRight;
                int adjustedTop;
                int boundsTop;
                int adjustedBottom;
                int boundsBottom;
                // Only one edge per axis is corrected. Example: with bounds 0..100, a rectangle
                // 0..200 shifted by +100 lies at 100..300. Its left 100 is greater than 0, so it
                // moves back by -100 to 0..200 and covers the bounds again.
                if (adjustedLeft > boundsLeft) {
                    adjustedBounds.offset(boundsLeft - adjustedLeft, 0);
                } else {
                    adjustedRight = adjustedBounds.right;
                    boundsRight = bounds.right;
                    if (adjustedRight < boundsRight) {
                        adjustedBounds.offset(boundsRight - adjustedRight, 0);
                    }
                }

                adjustedTop = adjustedBounds.top;
                boundsTop = bounds.top;
                // Same correction vertically: a top that lies below the bounds top is moved up,
                // otherwise a bottom that lies above the bounds bottom is moved down.
                if (adjustedTop > boundsTop) {
                    adjustedBounds.offset(0, boundsTop - adjustedTop);
                } else {
                    adjustedBottom = adjustedBounds.bottom;
                    boundsBottom = bounds.bottom;
                    if (adjustedBottom < boundsBottom) {
                        adjustedBounds.offset(0, boundsBottom - adjustedBottom);
                    }
                }

                int checkpoint = canvas.save();

                try {
                    // The target rectangle can be larger than the bounds, so the clip keeps the
                    // inner drawing inside them.
                    canvas.clipRect(bounds);
                    inner.setBounds(adjustedBounds);
                    inner.draw(canvas);
                } finally {
                    // Calling restoreToCount in finally removes the clip even when the inner draw
                    // throws.
                    canvas.restoreToCount(checkpoint);
                }
            }
        }
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.hasIntrinsicSize ? super.getIntrinsicWidth() : 0;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.hasIntrinsicSize ? super.getIntrinsicHeight() : 0;
    }
}
