/*
 * Stands in for a thumbnail with one solid colour. It reports a 1×1 size, a single frame and no
 * bitmap, and it draws by filling the destination rectangle. The colour's own alpha decides
 * isLoaded. At draw time that alpha is combined with the caller's paint alpha. A Paint created on
 * the first draw is kept in a field and reused by every later draw.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.util.MathUtil;

public final class ColorPlaceholder implements ThumbnailSource2  {
    public final int color;
    private final MediaKey mediaKey;
    /**
     * Created lazily by draw and reused; only its colour and colour filter change between calls.
     */
    private Paint paint;
    private final ThumbnailSize size;

    public ColorPlaceholder(MediaKey mediaKey, ThumbnailSize size, int color) {
        this.mediaKey = mediaKey;
        this.size = size;
        this.color = color;
    }

    @Override // app.media2.ThumbnailSource2
    public ThumbnailSize getSource() {
        return this.size;
    }

    @Override // app.media2.ThumbnailSource2
    public int getWidth() {
        return 1;
    }

    @Override // app.media2.ThumbnailSource2
    public int getHeight() {
        return 1;
    }

    @Override // app.media2.ThumbnailSource2
    public boolean isLoaded() {
        // Only a fully opaque colour counts as loaded; alpha 128, for example, gives false.
        return Color.alpha(this.color) == 255;
    }

    @Override // app.media2.ThumbnailSource2
    public Bitmap getBitmap(int frame) {
        return null;
    }

    @Override // app.media2.ThumbnailSource2
    public float getAspectRatio() {
        return 0.5f;
    }

    @Override // app.media2.ThumbnailSource2
    public long getDuration() {
        return 0L;
    }

    @Override // app.media2.ThumbnailSource2
    public int getRotation() {
        return 1;
    }

    @Override // app.media2.ThumbnailSource2
    public float getScale() {
        return 0.5f;
    }

    @Override // app.media2.ThumbnailSource2
    public MediaKey getMediaKey() {
        return this.mediaKey;
    }

    // A colour is one still frame.
    @Override // app.media2.ThumbnailSource2
    public int getFrameCount() {
        return 1;
    }

    @Override // app.media2.ThumbnailSource2
    public boolean hasGainmap() {
        return false;
    }

    @Override // app.media2.ThumbnailSource2
    public Drawable getFrameDrawable(long durationMillis) {
        // A new drawable on each call, carrying the colour's own alpha, not scaled by any paint.
        return new ColorDrawable(this.color);
    }

    @Override // app.media2.ThumbnailSource2
    public void draw(Canvas canvas, Rect dst, Paint basePaint, long currentMillis) {
        Paint paint = this.paint;
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            this.paint = paint;
        }
        int i = this.color;
        // Scales the colour's alpha by the caller's paint alpha. Alpha 128 with a base alpha of
        // 127 gives 128 × 127/255 ≈ 63.75, which roundToInt turns into the int alpha; a base alpha
        // of 255 leaves 128 as it is.
        float originAlhpa = Color.alpha(i) * (basePaint.getAlpha() / 255f);
        paint.setColor(Color.argb(MathUtil.roundToInt(originAlhpa), Color.red(i), Color.green(i), Color.blue(i)));
        // Borrows the caller's colour filter for this one fill.
        paint.setColorFilter(basePaint.getColorFilter());
        canvas.drawRect(dst, paint);
        // Clears the filter again so the kept paint holds no reference to the caller's filter
        // between draws.
        paint.setColorFilter(null);
    }

    @Override // app.media2.ThumbnailSource2
    public boolean isDismissed() {
        return false;
    }
}
