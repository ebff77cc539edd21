/*
 * Draws its children through an optional color matrix by rendering them into an offscreen bitmap
 * and copying the result onto the real canvas. setColorMatrix stores the matrix, creates the
 * filtering Paint on first use and invalidates, and dispatchDraw reads both on the next frame. The
 * offscreen bitmap and its canvas are cached across frames, dropped when too small or when the
 * view leaves the window, and recreated lazily. Layout stacks every child over the full container,
 * and measurement reports the largest child size.
 */
package com.taltato.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.protobuf.Preconditions;

public final class ColorTransformedContainer extends ViewGroup {
    /**
     * Slack added to each offscreen dimension so that small size changes reuse the bitmap, e.g. a
     * 400x300 view allocates 528x428 and keeps it until the view grows wider than 528 or taller
     * than 428.
     */
    private static final int FRINGE_SIZE = 128;
    public final Rect drawRect = new Rect();
    public ColorMatrix colorMatrix;
    public Bitmap bitmap;
    public Canvas offscreenCanvas;
    public Paint paint;

    public ColorTransformedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.g(context, "context");
        Preconditions.g(attrs, "attrs");
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Preconditions.g(canvas, "canvas");
        // With no matrix, children draw straight onto the canvas and no offscreen bitmap is
        // allocated.
        if (colorMatrix == null) {
            super.dispatchDraw(canvas);
            return;
        }
        boolean applyClip = getClipToPadding();
        int start = getPaddingLeft();
        int top = getPaddingTop();
        int end = getPaddingRight();
        int bottom = getPaddingBottom();
        int w = getWidth();
        int h = getHeight();
        // When a matrix is set and the view has zero width or height, nothing is drawn at all,
        // children included.
        if (w > 0) {
            if (h > 0) {
                // Children are drawn into an offscreen bitmap through the color filter, then copied to the canvas
                Bitmap offscreen = bitmap;
                if (offscreen != null) {

                    // A cached bitmap smaller than the view in either dimension is discarded
                    // together with its canvas, because that canvas stays bound to the old bitmap.
                    if (offscreen.getWidth() < w || offscreen.getHeight() < h) {
                        offscreen = null;
                        offscreenCanvas = null;
                    }
                    if (offscreen == null) {
                        Bitmap tempBitmap = Bitmap.createBitmap(w + FRINGE_SIZE, h + FRINGE_SIZE, Bitmap.Config.ARGB_8888);
                        Preconditions.f(tempBitmap, "also(...)");
                        offscreen = tempBitmap;
                        bitmap = tempBitmap;
                    }
                } else {
                    Bitmap bmp = Bitmap.createBitmap(w + FRINGE_SIZE, h + FRINGE_SIZE, Bitmap.Config.ARGB_8888);
                    Preconditions.f(bmp, "also(...)");
                    offscreen = bmp;
                    bitmap = bmp;
                }
                Canvas offscreenCanvas = this.offscreenCanvas;
                if (offscreenCanvas != null) {
                    // A reused canvas still holds the previous frame, so it is cleared to
                    // transparent before children draw again.
                    offscreenCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                } else {
                    offscreenCanvas = new Canvas(offscreen);
                    this.offscreenCanvas = offscreenCanvas;
                }
                // The layer is composited through the paint's color filter when restore runs, so
                // everything the children draw between here and restore is color-transformed.
                offscreenCanvas.saveLayer(null, paint);
                if (applyClip) {
                    // The clip is set after saveLayer, so restore removes it too; the padding area
                    // is excluded only when clipToPadding is on.
                    offscreenCanvas.clipRect(start, top, w - end, h - bottom);
                }
                super.dispatchDraw(offscreenCanvas);
                offscreenCanvas.restore();
                Rect dstRect = this.drawRect;
                // Only the top-left w x h region is copied; the extra fringe pixels of the bitmap
                // are never drawn.
                dstRect.set(0, 0, w, h);
                canvas.drawBitmap(offscreen, dstRect, dstRect, null);
            }
        }
    }

    public final ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping both references lets the bitmap be reclaimed while detached; the next filtered
        // draw allocates a new one.
        bitmap = null;
        offscreenCanvas = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child fills the whole container, so children stack on top of each other.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child receives the container's own measure specs unchanged.
            child.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // No padding is added, and with no children the container measures 0 x 0.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    public final void setColorMatrix(ColorMatrix matrix) {
        colorMatrix = matrix;
        // Setting null keeps the existing paint and filter, but dispatchDraw then bypasses them
        // through its null check.
        if (matrix != null) {
            Paint p = paint;
            if (p == null) {
                Paint p2 = new Paint();
                p2.getFlags();
                p = p2;
                paint = p;
            }
            Preconditions.d(p);
            p.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // Redraw so the next frame uses the new filter, or drops it when the matrix is null.
        invalidate();
    }
}
