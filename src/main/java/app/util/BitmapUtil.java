package app.util;

import android.graphics.drawable.Drawable;
import app.media2.ThumbnailSource2;

public abstract class BitmapUtil {
    
    public static Drawable getDrawable(final ThumbnailSource2 thumbnailSource2, final int n) {
        // Bit 0x2 of n requests frame 0; otherwise frame 1 is requested.
        return thumbnailSource2.getFrameDrawable((long)(((n & 0x2) != 0x0) ? 0L : 1L));
    }
    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable toDrawable(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }

    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable toBitmap(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }

    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable getBitmap(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }

    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable createDrawable(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }
    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable create(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }

    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable thumbnailToDrawable(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }

    /** Same as {@link #getDrawable(ThumbnailSource2, int)}. */
    public static Drawable imageToDrawable(final ThumbnailSource2 thumbnailSource2, final int n) {
        return getDrawable(thumbnailSource2, n);
    }
}
