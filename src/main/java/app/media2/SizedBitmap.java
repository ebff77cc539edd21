/*
 * Wraps a decoded bitmap with a timestamp, a flag and its memory size, and handles an attached
 * gainmap according to thumbnail size. At SMALL_GRID_CELL_OUTER and smaller, the gainmap is
 * cleared from the bitmap itself. Larger sizes keep it on primary and also store a copy with no
 * gainmap when the bitmap config is known. byteCount adds the allocation sizes of both fields.
 */
package app.media2;

import android.graphics.Bitmap;

import app.protobuf.Preconditions;

public final class SizedBitmap {

    public final boolean keepGainmap;
    /** The same flag, under the name the thumbnail processing reads it by. */
    public final boolean isKeyFrame;
    public final Bitmap primary;
    public final Bitmap gainmapCopy;
    public final long timestamp;
    public final long byteCount;

    public SizedBitmap(ThumbnailSize size, Bitmap bitmap, boolean keepGainmap, long timestamp) {
        Preconditions.checkNotNullParameter(size, "size");
        this.keepGainmap = keepGainmap;
        this.isKeyFrame = keepGainmap;
        this.timestamp = timestamp;
        if (bitmap.hasGainmap()) {
            // Sizes that compare at or below SMALL_GRID_CELL_OUTER take this branch, and keep a
            // single bitmap with no gainmap.
            if (size.compareTo(ThumbnailSize.SMALL_GRID_CELL_OUTER) <= 0) {
                bitmap.setGainmap(null);
                this.primary = bitmap;
                gainmapCopy = null;
            } else {
                primary = bitmap;
                Bitmap.Config config = bitmap.getConfig();
                if (config != null) {
                    Bitmap copy = bitmap.copy(config, false);
                    copy.setGainmap(null);
                    gainmapCopy = copy;
                } else {
                    bitmap.setGainmap(null);
                    gainmapCopy = bitmap;
                }
            }
        } else {
            this.primary = bitmap;
            this.gainmapCopy = null;
        }

        int total;
        // When gainmapCopy is set its allocation is added to primary's. If both fields are the
        // same bitmap, its size is counted twice.
        if (gainmapCopy != null) {
            total = this.primary.getAllocationByteCount() + this.gainmapCopy.getAllocationByteCount();
        } else {
            total = this.primary.getAllocationByteCount();
        }
        byteCount = total;
    }
}
