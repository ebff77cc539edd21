package app.core;

import android.graphics.Bitmap;

/**
 * A source of bitmaps that decoders draw from and give back to.
 */
public interface BitmapCache {

    Bitmap obtain(int width, int height, Bitmap.Config config);

    /**
     * Like obtain, but the pixels of the bitmap returned need not be cleared.
     */
    Bitmap obtainDirty(int width, int height, Bitmap.Config config);

    void release(Bitmap bitmap);

    void clearMemory();

    void trimMemory(int level);
}
