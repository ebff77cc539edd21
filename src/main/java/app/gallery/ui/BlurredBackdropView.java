/*
 * Shows one bitmap scaled to cover the whole view and centred, with a blurred white silhouette of
 * the same image drawn first underneath it as a glow. setBitmap recycles the previous silhouette,
 * builds a new one from the new image's alpha channel through shadowPaint's blur, resets zoom and
 * asks for a redraw. onDraw rebuilds a single matrix each frame from the view size, the bitmap
 * size and zoom, and draws the silhouette and then the bitmap through it so the two stay aligned.
 * Touches are consumed only while a bitmap is set.
 */
package app.gallery.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.protobuf.Preconditions;

public final class BlurredBackdropView extends View {
    /**
     * Opaque white (-1 is 0xFFFFFFFF) with a NORMAL blur of radius 30, which spreads the mask both
     * inside and outside the image edge.
     */
    public final Paint shadowPaint;
    /**
     * Same pixel size as bitmap; created in setBitmap for every non-null image.
     */
    public Bitmap shadowBitmap;
    public ValueAnimator pressAnimator;
    public Bitmap bitmap;
    public Matrix matrix;
    /**
     * Multiplies the cover scale computed in onDraw; 1 means the image just fills the view.
     */
    public float zoom = 1f;

    public BlurredBackdropView(Context context) {
        super(context);

        Paint paint = new Paint();
        paint.setColor(-1);
        paint.setMaskFilter(new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL));
        shadowPaint = paint;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        Bitmap bitmap2 = shadowBitmap;
        if (bitmap2 != null) {
            // The old silhouette's pixels are released before a new one replaces it.
            bitmap2.recycle();
        }
        zoom = 1f;
        if (bitmap != null) {
            // Blurred silhouette of the bitmap, drawn underneath it as a glow
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // extractAlpha gives a mask of the image's alpha only, so the paint's white colour and
            // blur decide how the glow looks.
            new Canvas(createBitmap).drawBitmap(bitmap.extractAlpha(), 0.0f, 0.0f, shadowPaint);
            shadowBitmap = createBitmap;
        }
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int save;
        Preconditions.checkNotNullParameter(canvas, "canvas");
        // The saved count lets the finally block put the canvas back even if drawing throws.
        save = canvas.save();
        try {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                Matrix matrix = this.matrix;
                // The matrix is created once and reused, and reset below so no transform carries
                // over between frames.
                if (matrix == null) {
                    matrix = new Matrix();
                    this.matrix = matrix;
                }
                matrix.reset();
                // Centre-crop the bitmap into the view
                float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()) * zoom;
                float width = getWidth() - (scale * bitmap.getWidth());
                float height = (getHeight() - (bitmap.getHeight() * scale)) / 2;
                matrix.postScale(scale, scale);
                matrix.postTranslate(width / 2, height);
                Bitmap bitmap2 = shadowBitmap;
                // Holds whenever bitmap is non-null, because setBitmap builds the silhouette
                // before storing the bitmap.
                Preconditions.checkNotNull(bitmap2);
                // Drawn first and through the same matrix, so the glow sits exactly under the
                // image.
                canvas.drawBitmap(bitmap2, matrix, shadowPaint);
                canvas.save();
                ValueAnimator valueAnimator = pressAnimator;
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    canvas.scale(1.05f, 1.05f, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);
                }
                canvas.restore();
                // A null paint draws the image pixels unchanged.
                canvas.drawBitmap(bitmap, matrix, null);
            }
        } finally {
            canvas.restoreToCount(save);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false when empty leaves the gesture unclaimed by this view.
        return bitmap != null;
    }

    /**
     * Factor 2 gives a steeper slow-down than the default factor of 1.
     */
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(2f);
}
