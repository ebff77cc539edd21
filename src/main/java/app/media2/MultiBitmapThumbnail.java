/*
 * A thumbnail built from a list of sized bitmaps. The first entry supplies width, height, the
 * gainmap flag and the loaded and dismissed state, while the count and the byte total cover the
 * whole list. draw and getFrameDrawable use the low bit of the frame index to choose between the
 * first entry's primary bitmap and its gainmap copy, and ThumbnailDrawable draws by calling back
 * into draw. Several getters return differently named fields: getDuration returns the byte total
 * and getRotation returns the bitmap count.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.List;

public final class MultiBitmapThumbnail implements ThumbnailSource2 {

    public final MediaInfoWithSize source;
    public final List<SizedBitmap> bitmaps;
    public final ThumbnailSource gainmapInfo;
    public final long totalSize;
    public float scaleX;
    public float scaleY;
    public final int count;
    /** The number of bitmaps (frames), as count. */
    public final int bitmapCount;
    public final int height;
    public final boolean hasGainmap;
    public final MediaKey colorSpace;
    public final ThumbnailSize gainmapFormat;
    public final int width;

    /**
     * Reused across draws so each frame does not allocate a new Rect.
     */
    public Rect scaledRect;

    public boolean sizeCached;
    /** The focus point as fractions of the thumbnail's size (NaN until found), set once. */
    public boolean focusResolved;
    public float focusX = Float.NaN, focusY = Float.NaN;

    /**
     * The list must not be empty, because the first entry is read for the size and gainmap flag.
     */
    public MultiBitmapThumbnail(MediaInfoWithSize source, List<SizedBitmap> bitmaps, ThumbnailSource gainmapInfo) {
        this.source = source;
        this.bitmaps = bitmaps;
        this.gainmapInfo = gainmapInfo;
        long temp = 0;
        // Summed into a long. For example, entries of 4000000 and 1000000 bytes give a totalSize
        // of 5000000.
        for (SizedBitmap sizedBitmap : bitmaps) {
            temp += sizedBitmap.byteCount;
        }
        totalSize = temp;
        // getAspectRatio returns scaleX and getScale returns scaleY, and both start at 0.5.
        scaleX = 0.5f;
        scaleY = 0.5f;
        count = this.bitmaps.size();
        bitmapCount = count;
        height = this.bitmaps.get(0).primary.getHeight();
        hasGainmap = this.bitmaps.get(0).primary.hasGainmap();
        colorSpace = this.source.mediaKey;
        gainmapFormat = this.source.size;
        width = this.bitmaps.get(0).primary.getWidth();
    }

    @Override
    @NonNull
    public ThumbnailSize getSource() {
        return gainmapFormat;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isLoaded() {
        // Reports only the first entry's keepGainmap flag.
        return bitmaps.get(0).keepGainmap;
    }

    @Override
    public float getAspectRatio() {
        return scaleX;
    }

    @Override
    public long getDuration() {
        return totalSize;
    }

    @Override
    public int getRotation() {
        return count;
    }

    @Override
    public float getScale() {
        return scaleY;
    }

    @NonNull
    @Override
    public MediaKey getMediaKey() {
        return colorSpace;
    }

    @Override
    public int getFrameCount() {
        return count;
    }

    /**
     * A thumbnail whose bitmaps were recycled can no longer be drawn.
     */
    @Override
    public boolean isDismissed() {
        // Checks only the first entry's primary bitmap.
        return bitmaps.get(0).primary.isRecycled();
    }

    @NonNull
    @Override
    public Drawable getFrameDrawable(long frameIndex) {
        // The drawable keeps only the index's parity. It passes 1 or 0 back to draw, so frame 3
        // draws like frame 1.
        return new ThumbnailDrawable(this, (frameIndex & 1) != 0);
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull Rect bounds, @NonNull Paint paint, long frameIndex) {
        if (bounds.isEmpty()) {
            return;
        }
        Bitmap bitmap = bitmaps.get(0).primary;
        // Even indexes draw the gainmap copy when one exists, and odd indexes always draw the
        // primary. For example, frame 2 uses the copy if present, and frame 3 uses the primary.
        if ((frameIndex & 1) == 0 && bitmaps.get(0).gainmapCopy != null) {
            bitmap = bitmaps.get(0).gainmapCopy;
        }
        // The source rect is reset on every draw because the two candidate bitmaps can differ in
        // size.
        Rect scaledRect = this.scaledRect;
        if (scaledRect == null) {
            scaledRect = new Rect(
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
            this.scaledRect = scaledRect;
        } else {
            scaledRect.set(
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
        }
        // The whole bitmap is scaled into bounds, with no cropping.
        canvas.drawBitmap(bitmap, scaledRect, bounds, paint);
    }

    @Override
    public boolean hasGainmap() {
        return hasGainmap;
    }

    @Override
    public Bitmap getBitmap(int index) {
        // Unlike draw, this prefers the gainmap copy whenever it exists, whatever the index.
        SizedBitmap sizedBitmap = bitmaps.get(index);
        if (sizedBitmap.gainmapCopy != null) {
            return sizedBitmap.gainmapCopy;
        }
        return sizedBitmap.primary;
    }
}
