package app.media;

import android.graphics.Bitmap;

/**
 * One tile of a photo split for drawing: its top-left offset in the full image, its bitmap and a
 * half-size preview of it.
 */
public final class Tile {
    /**
     * x and y are the tile's top-left corner in the full image, not a tile index.
     */
    public final int x;
    public final int y;
    public Bitmap bitmap;
    public Bitmap preview;

    public Tile(int x, int y, Bitmap bitmap, Bitmap preview) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
        this.preview = preview;
    }
}
