/*
 * A Drawable that wraps a ThumbnailSource2. It draws by passing its bounds, an anti-aliased paint
 * and a frame index of 1 or 0 to the thumbnail. Its intrinsic size comes from the thumbnail.
 */
package app.media2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.protobuf.Preconditions;

public final class ThumbnailDrawable extends Drawable implements Cancellable {

    public final ThumbnailSource2 thumbnail;
    /**
     * Sets the frame index given to draw: true gives 1 and false gives 0.
     * MultiBitmapThumbnail.getFrameDrawable sets it from the index's low bit.
     */
    public final boolean selected;

    public Paint paint;

    public ThumbnailDrawable(@NonNull ThumbnailSource2 thumbnail, boolean selected) {
        Preconditions.g(thumbnail, "thumbnail");
        this.thumbnail = thumbnail;
        this.selected = selected;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Preconditions.g(canvas, "canvas");
        Rect bounds = getBounds();
        Preconditions.f(bounds, "getBounds(...)");
        // An empty bounds returns before the paint is created.
        if (bounds.isEmpty()) {
            return;
        }
        Paint paint = this.paint;
        // The paint is created on the first non-empty draw and then kept for later draws.
        if (paint == null) {
            paint = new Paint();
            this.paint = paint;
            paint.setAntiAlias(true);
        }
        thumbnail.draw(canvas, bounds, paint, this.selected ? 1L : 0L);
    }

    @Override
    public int getIntrinsicHeight() {
        return thumbnail.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return thumbnail.getWidth();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, because the thumbnail's bitmaps may contain transparency.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isDismissed() {
        return thumbnail.hasGainmap();
    }

    @Override
    public @NonNull Drawable mutate() {
        // Returns a new wrapper over the same thumbnail and flag. It gets its own paint on its
        // first draw, and the thumbnail itself is shared.
        return new ThumbnailDrawable(thumbnail, selected);
    }

    /**
     * Alpha and color filter are ignored, so the paint keeps its defaults apart from
     * anti-aliasing.
     */
    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter colorFilter) { }
}
