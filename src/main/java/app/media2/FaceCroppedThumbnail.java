/*
 * Presents a face-centred crop of another thumbnail source. The constructor works out cropRect
 * once, in source pixels, from face bounds given as fractions of the source size. Width and height
 * report the crop, and draw copies that region of the source bitmap into the target rect. Most
 * other queries pass through to the wrapped source.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.util.MathUtil;
import app.protobuf.Preconditions;

public final class FaceCroppedThumbnail implements ThumbnailSource2 {
    public final ThumbnailSource2 source;
    public final Rect cropRect;
    public final int maxFaceAreaFraction;

    public FaceCroppedThumbnail(ThumbnailSource2 mediaThumbnail, RectF faceBounds) {
        Preconditions.g(mediaThumbnail, "mediaThumbnail");
        Preconditions.g(faceBounds, "faceBounds");
        source = mediaThumbnail;
        Rect cropRect = new Rect();
        int right = mediaThumbnail.getWidth();
        int bottom = mediaThumbnail.getHeight();
        // Crop around the face, shifted slightly upwards and scaled to 2.6x the face size.
        int centerX = MathUtil.roundToInt((faceBounds.width() * 0.0f + faceBounds.centerX()) * right);
        // Moves the centre up by 18% of the face height: a face at centerY 0.5 with height 0.2 in
        // a 1000-pixel-high source gives a centre at row 464.
        int centerY = MathUtil.roundToInt((faceBounds.height() * -0.18f + faceBounds.centerY()) * bottom);
        // This value is the full crop width, capped at the source width: a face 0.1 wide in a
        // 1000-pixel-wide source gives 260.
        int halfWidth = Math.min(right, MathUtil.roundToInt(faceBounds.width() * right * 2.6f));
        int halfHeight = Math.min(bottom, MathUtil.roundToInt(faceBounds.height() * bottom * 2.6f));
        // Subtracting half the crop size centres the rectangle on the computed point.
        int left = centerX - (halfWidth >> 1);
        int top = centerY - (halfHeight >> 1);
        cropRect.set(left, top, halfWidth + left, halfHeight + top);
        int dLeft = cropRect.left;
        // inset shrinks both sides by the same amount, so a left edge at -30 moves to 0 and the
        // right edge moves in by 30 too, which keeps the centre.
        if (dLeft < 0) {
            cropRect.inset(-dLeft, 0);
        }

        int dRight = cropRect.right;
        // A right edge past the source width is pulled back the same way until it equals the
        // width, and the left edge moves in by the same amount.
        if (dRight > right) {
            cropRect.inset(dRight - right, 0);
        }

        int dTop = cropRect.top;
        // The vertical checks repeat this for top and bottom, so the final rectangle lies inside
        // the source, possibly smaller than computed.
        if (dTop < 0) {
            cropRect.inset(0, -dTop);
        }

        int dBottom = cropRect.bottom;
        if (dBottom > bottom) {
            cropRect.inset(0, dBottom - bottom);
        }
        this.cropRect = cropRect;
        this.maxFaceAreaFraction = 1;
    }

    @Override
    public ThumbnailSize getSource() {
        return this.source.getSource();
    }

    @Override
    public Bitmap getBitmap(int decodeOptions) {
        return null;
    }

    @Override
    public int getWidth() {
        return this.cropRect.width();
    }

    @Override
    public int getHeight() {
        return this.cropRect.height();
    }

    @Override
    public boolean isLoaded() {
        return this.source.isLoaded();
    }

    @Override
    public float getAspectRatio() {
        return 0.5F;
    }

    @Override
    public long getDuration() {
        return this.source.getDuration();
    }

    @Override
    public int getRotation() {
        return this.maxFaceAreaFraction;
    }

    @Override
    public float getScale() {
        return 0.5F;
    }

    @Override
    public MediaKey getMediaKey() {
        return this.source.getMediaKey();
    }

    @Override
    public int getFrameCount() {
        return this.source.getFrameCount();
    }

    @Override
    public boolean hasGainmap() {
        return this.source.hasGainmap();
    }

    @Override
    public Drawable getFrameDrawable(long time) {
        return new ThumbnailDrawable(this, false);
    }

    @Override
    public void draw(Canvas canvas, Rect rect, Paint paint, long time) {
        // Nothing is drawn while the source has no bitmap, and decode option 0 is passed.
        Bitmap bitmap = this.source.getBitmap(0);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, this.cropRect, rect, paint);
    }

    @Override
    public boolean isDismissed() {
        return this.source.isDismissed();
    }
}
