/*
 * Draws a large still image stored as a grid of tiles, each holding a full-size bitmap and a
 * smaller preview, optionally over a thumbnail drawable. draw maps the canvas clip onto the grid
 * and picks the bitmap or the preview by scale. When a thumbnail exists, draw shows at most four
 * new tiles per pass and reschedules itself every 30 ms until all visible tiles have been shown.
 * close gives 384×384 tiles and 192×192 previews in the default config to two static pools of at
 * most 64 bitmaps each, and mutate takes bitmaps from those pools when it copies the grid; every
 * pool access is synchronized on that pool's stack.
 */
package com.taltato.gallery.drawable;

import app.util.MathUtil;

import app.entry.callbacks.DispatchRunnable;

import app.media.Tile;

import app.media.ThumbnailCallback;

import app.media2.Cancellable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.taltato.gallery.GalleryApplication;

import app.collection.LogConfig;

import java.io.Closeable;
import java.util.NoSuchElementException;
import java.util.Stack;

public final class StaticPhotoDrawable extends Drawable implements Closeable, Cancellable {
    /**
     * True when GalleryApplication.instance was null as this class loaded.
     */
    public static final boolean cacheDisabled;
    /** Per-tile decode logging, on top of debug logging; starts as the app's verbose setting. */
    public static boolean VERBOSE_LOGGING = LogConfig.verboseEnabled;
    /**
     * Only bitmaps in this config are pooled by close or reused by mutate.
     */
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    public static final ColorSpace DEFAULT_COLOR_SPACE;
    /**
     * A 1×1 ALPHA_8 bitmap that close puts into every tile, so the drawable stops referencing the
     * real tile bitmaps.
     */
    public static final Bitmap EMPTY_BITMAP;
    public final Paint paint;
    /**
     * Indexed [row][column], matching ty and tx in draw; tiles sit on a 384-pixel grid whose
     * position is given by each tile's x and y.
     */
    public final Tile[][] tiles;
    @Keep
    private final ThumbnailCallback thumbCallback;
    public final Rect destRect = new Rect();
    public final Rect srcRect = new Rect();
    public final Rect clipRect;
    public final int totalHeight;
    public final int totalWidth;

    public Drawable thumbnail;
    /**
     * Same shape as tiles; marks each tile that draw has shown at least once, so the per-pass
     * limit counts only tiles that are new.
     */
    public final boolean[][] loadedTiles;
    /**
     * Read from the first tile only; isDismissed returns it.
     */
    public final boolean gainmapPresent;
    public boolean closed;
    /**
     * Created lazily on the first incomplete pass and reused for every later reschedule.
     */
    public DispatchRunnable redrawTask;

    /**
     * Static, so every instance shares both pools.
     */
    public static final Stack previewPool = new Stack();
    public static final Stack tilePool = new Stack();

    static {
        // Default color space is sRGB
        ColorSpace sRGB = ColorSpace.get(ColorSpace.Named.SRGB);
        DEFAULT_COLOR_SPACE = sRGB;

        EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        GalleryApplication application = GalleryApplication.instance;

        cacheDisabled = (application == null) ? true : false;

    }

    public StaticPhotoDrawable(Tile[][] tiles, Drawable thumbnail) {
        this.tiles = tiles;
        this.clipRect = new Rect();

        // An empty grid, or an empty first row, throws NoSuchElementException.
        if (tiles.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        Tile lastRowTile = tiles[tiles.length - 1][0];
        // Height is the last row's offset plus its bitmap height: a tile at y=768 with a 200-pixel
        // bitmap gives 968.
        this.totalHeight = lastRowTile.y + ((Bitmap) lastRowTile.bitmap).getHeight();
        Tile[] firstRow = tiles[0];
        if (firstRow.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        Tile lastColumnTile = firstRow[firstRow.length - 1];
        // Width comes the same way from the last tile in the first row.
        this.totalWidth = lastColumnTile.x + ((Bitmap) lastColumnTile.bitmap).getWidth();

        boolean[][] loaded = new boolean[this.tiles.length][];

        for (int row = 0; row < this.tiles.length; row++) {
            loaded[row] = new boolean[this.tiles[row].length];
        }

        this.loadedTiles = loaded;
        this.thumbCallback = new ThumbnailCallback(this);
        // No anti-aliasing but with bitmap filtering, so scaled tiles are smoothed; alpha and
        // color filter set on this paint affect the tiles but not the thumbnail.
        Paint dstPaint = new Paint();
        dstPaint.setAntiAlias(false);
        dstPaint.setDither(true);
        dstPaint.setFilterBitmap(true);
        this.paint = dstPaint;
        this.gainmapPresent = ((Bitmap) this.tiles[0][0].bitmap).hasGainmap();
        this.thumbnail = thumbnail;
        Drawable thumb = this.thumbnail;
        if (thumb != null) {
            // Invalidations from the thumbnail arrive through thumbCallback.
            thumb.setCallback(this.thumbCallback);
        }

    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }

        this.closed = true;

        // Return bitmaps of the standard sizes to the shared pools
        for (Tile[] row : this.tiles) {
            for (Tile t : row) {
                Bitmap bitmap = (Bitmap) t.bitmap;
                Bitmap preview = (Bitmap) t.preview;

                Stack tileStack = tilePool;
                synchronized (tileStack) {
                    // A tile bitmap is pooled only while the pool has fewer than 64 entries and it
                    // is 384×384 in the default config; bitmaps of other sizes are simply dropped.
                    if (tileStack.size() < 64
                            && bitmap.getWidth() == 384
                            && bitmap.getHeight() == 384
                            && bitmap.getConfig() == DEFAULT_CONFIG) {
                        // The gainmap is cleared so a pooled bitmap holds no reference to this
                        // tile's gainmap.
                        bitmap.setGainmap(null);
                        tileStack.push(bitmap);
                    }
                }

                Stack previewStack = previewPool;
                synchronized (previewStack) {
                    if (previewStack.size() < 64
                            && preview.getWidth() == 192
                            && preview.getHeight() == 192
                            && preview.getConfig() == DEFAULT_CONFIG) {
                        preview.setGainmap(null);
                        previewStack.push(preview);
                    }
                }

                // Drop the references to the tile bitmaps
                t.bitmap = EMPTY_BITMAP;
                t.preview = EMPTY_BITMAP;
            }
        }

        Drawable thumb = this.thumbnail;
        if (thumb != null) {
            // Detaching stops the thumbnail from invalidating a closed drawable.
            thumb.setCallback((Drawable.Callback) null);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.closed) {
            return;
        }
        Rect bounds = this.getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        Rect clipBounds = this.clipRect;
        canvas.getClipBounds(clipBounds);
        // setIntersect stores the overlap of clip and bounds in clipRect; when they do not overlap
        // nothing is visible and nothing is drawn.
        if (!clipBounds.setIntersect(bounds, clipBounds)) {
            return;
        }

        // Screen pixels per image pixel: 500-pixel bounds over a 1000-pixel image give 0.5.
        float scaleX = ((float) bounds.width()) / totalWidth;
        float scaleY = ((float) bounds.height()) / totalHeight;
        // The larger axis scale decides between the full bitmap and the preview.
        float maxScale = Math.max(scaleX, scaleY);

        // Draw thumbnail
        Drawable thumb = this.thumbnail;
        if (thumb != null) {
            String tag = LogConfig.TAG;
            thumb.setBounds(bounds);
            thumb.draw(canvas);
        }

        // One grid step on screen: at scaleX 0.5 a 384-pixel tile covers 192 pixels.
        float tileSize = 384.0f;
        int tileWidth = MathUtil.roundToInt(tileSize * scaleX);
        int tileHeight = MathUtil.roundToInt(tileSize * scaleY);

        // If a grid step rounds to zero pixels no tiles are drawn, only the thumbnail.
        if (tileWidth > 0 && tileHeight > 0) {
            // Range of tiles covered by the clip bounds
            int paddingBudget1 = clipBounds.top - bounds.top;
            // Integer division picks the first visible row: a clip top 400 pixels below the bounds
            // top with 192-pixel rows gives row 2.
            int firstTileY = paddingBudget1 / tileHeight;
            Tile[][] tiles = this.tiles;
            // The last row is clamped to the grid, since the clip can reach beyond the image.
            int lastTileY = (tiles.length - 1) < ((clipBounds.bottom - bounds.top) / tileHeight) ? tiles.length - 1 : (clipBounds.bottom - bounds.top) / tileHeight;
            paddingBudget1 = clipBounds.left - bounds.left;
            int paddingBudget2 = clipBounds.right - bounds.left;
            int firstTileX = paddingBudget1 / tileWidth;
            Tile[] firstRow = this.tiles[0];
            // Columns are clamped against the first row's length, taking every row to have as many
            // columns.
            int lastTileX = (firstRow.length - 1) < (paddingBudget2 / tileWidth) ? firstRow.length - 1 : paddingBudget2 / tileWidth;
            // Becomes 0 when a tile was skipped and another pass is needed
            int complete = 1;
            // While a thumbnail is shown, at most four new tiles are drawn per pass
            paddingBudget2 = 4;
            for (int ty = firstTileY; ty <= lastTileY; ty++) {
                var structRow = this.loadedTiles[ty];
                for (int tx = firstTileX; tx <= lastTileX; tx++) {
                    if (!structRow[tx]) {
                        // Without a thumbnail every visible tile is shown at once; with one, only
                        // four new tiles go per pass, while tiles shown before are always drawn
                        // again.
                        if (paddingBudget2 > 0 || thumb == null) {
                            String tag = LogConfig.TAG;
                            structRow[tx] = true;
                            paddingBudget2--;
                        } else {
                            complete = 0;
                            continue;
                        }
                    }
                    Tile tile = this.tiles[ty][tx];
                    int bitmapWidth = ((Bitmap) tile.bitmap).getWidth();
                    int bitmapHeight = ((Bitmap) tile.bitmap).getHeight();
                    // Full-size tile when zoomed in far enough, otherwise the smaller preview
                    Bitmap tileBitmap = maxScale > 0.665f ? (Bitmap) tile.bitmap : (Bitmap) tile.preview;
                    // Left edge of the tile on screen: tx=2 at scaleX 0.5 gives round(768 × 0.5) =
                    // 384.
                    int tilePaddingBudget = paddingBudget1 = MathUtil.roundToInt((float) (tx * 384) * scaleX);
                    tilePaddingBudget = MathUtil.roundToInt((float) (ty * 384) * scaleY);
                    // Full tiles end at the next grid line, so neighbours share the same rounded
                    // edge with no gap; a narrower edge tile ends at its own scaled width.
                    int tx2 = bitmapWidth < 384 ? paddingBudget1 + MathUtil.roundToInt((float) bitmapWidth * scaleX) : MathUtil.roundToInt((float) ((tx + 1) * 384) * scaleX);
                    int ty2 = bitmapHeight < 384 ? tilePaddingBudget + MathUtil.roundToInt((float) bitmapHeight * scaleY) : MathUtil.roundToInt((float) ((ty + 1) * 384) * scaleY);
                    int tileBitmapWidth = tileBitmap.getWidth();
                    int tileBitmapHeight = tileBitmap.getHeight();
                    Rect srcRect = this.srcRect;
                    // The whole source bitmap is used, so a preview is stretched to fill the same
                    // destination as the full bitmap.
                    srcRect.set(0, 0, tileBitmapWidth, tileBitmapHeight);
                    Rect destRect = this.destRect;
                    destRect.set(bounds.left + paddingBudget1, bounds.top + tilePaddingBudget, bounds.left + tx2, bounds.top + ty2);
                    canvas.drawBitmap(tileBitmap, srcRect, destRect, this.paint);
                }
            }
            // Schedule another pass for the skipped tiles
            if (complete == 0) {
                String tag = LogConfig.TAG;
                DispatchRunnable runnable = this.redrawTask;
                if (runnable == null) {
                    runnable = new DispatchRunnable(3, this);
                    this.redrawTask = runnable;
                }
                // scheduleSelf goes through the drawable's callback, so the next pass runs 30 ms
                // later only if a callback is attached.
                scheduleSelf(runnable, SystemClock.uptimeMillis() + 30L);
            }
            return;
        }
    }

    @Override
    public final void setAlpha(int i) {
        // Alpha goes to the tile paint only; the thumbnail keeps its own alpha.
        this.paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.totalHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.totalWidth;
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.paint.getColorFilter();
    }

    @Override
    public final int getAlpha() {
        return this.paint.getAlpha();
    }

    @Override
    public final Drawable mutate() {
        // A closed drawable's tiles hold EMPTY_BITMAP, so there is nothing left to copy.
        if (this.closed) {
            throw new IllegalStateException("Drawable has been closed.");
        }
        Tile[][] tiles = this.tiles;
        Tile[][] oldList = new Tile[tiles.length][];

        for (int i = 0; i < tiles.length; i++) { // Row loop
            Tile[] srcRow = tiles[i];
            Tile[] dst = new Tile[srcRow.length];

            for (int j = 0; j < srcRow.length; j++) { // Column loop
                Tile t = srcRow[j];
                Bitmap tileBitmap = (Bitmap) t.bitmap;
                Bitmap previewBitmap = (Bitmap) t.preview;

                Stack stack = tilePool;
                Bitmap tileCopy;
                synchronized (stack) {
                    // A pooled bitmap is taken only for a 384×384 default-config source; anything
                    // else gets a newly allocated bitmap of the source's size.
                    if (tileBitmap.getWidth() == 384 && tileBitmap.getHeight() == 384 && tileBitmap.getConfig() == DEFAULT_CONFIG
                            && !stack.isEmpty()) {
                        tileCopy = (Bitmap) stack.pop();
                    } else {
                        tileCopy = null;
                    }
                }
                if (tileCopy == null) {
                    Bitmap.Config config = tileBitmap.getConfig();
                    // getConfig can return null, for example for some hardware bitmaps, so the
                    // default config stands in.
                    if (config == null) {
                        config = DEFAULT_CONFIG;
                    }
                    tileCopy = Bitmap.createBitmap(tileBitmap.getWidth(), tileBitmap.getHeight(), config);
                }

                // Set color space and draw
                ColorSpace colorSpace = tileBitmap.getColorSpace();
                if (colorSpace == null) {
                    colorSpace = DEFAULT_COLOR_SPACE;
                }
                tileCopy.setColorSpace(colorSpace);

                Canvas canvas = new Canvas(tileCopy);
                canvas.drawBitmap(tileBitmap, 0.0f, 0.0f, null);
                // The gainmap goes onto the copy as well, since pooled bitmaps had theirs cleared.
                tileCopy.setGainmap(tileBitmap.getGainmap());

                stack = previewPool;
                Bitmap previewCopy;
                synchronized (stack) {
                    if (previewBitmap.getWidth() == 192 && previewBitmap.getHeight() == 192 && previewBitmap.getConfig() == DEFAULT_CONFIG
                            && !stack.isEmpty()) {
                        previewCopy = (Bitmap) stack.pop();
                    } else {
                        previewCopy = null;
                    }
                }
                if (previewCopy == null) {
                    Bitmap.Config config = previewBitmap.getConfig();
                    if (config == null) {
                        config = DEFAULT_CONFIG;
                    }
                    previewCopy = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), config);
                }

                ColorSpace previewColorSpace = tileBitmap.getColorSpace();
                if (previewColorSpace == null) {
                    previewColorSpace = DEFAULT_COLOR_SPACE;
                }
                previewCopy.setColorSpace(previewColorSpace);

                canvas = new Canvas(previewCopy);
                canvas.drawBitmap(previewBitmap, 0.0f, 0.0f, null);
                previewCopy.setGainmap(previewBitmap.getGainmap());

                // The copy keeps the tile's grid position, so the new drawable lays tiles out the
                // same way.
                dst[j] = new Tile(t.x, t.y, tileCopy, previewCopy);
            }

            oldList[i] = dst;
        }

        // Mutate the thumbnail as well
        var tnail = this.thumbnail;
        var thumbCopy = tnail != null ? tnail.mutate() : null;
        // The new drawable starts with an empty loadedTiles, so with a thumbnail its tiles appear
        // again a few at a time.
        return new StaticPhotoDrawable(oldList, thumbCopy);
    }

    @Override
    public final boolean isDismissed() {
        return this.gainmapPresent;
    }

    public final void setThumbnail(Drawable drawable) {
        var old = this.thumbnail;
        // Setting the same thumbnail, or any thumbnail after close, does nothing.
        if (old == drawable || this.closed) return;
        if (old != null) {
            // The old thumbnail is detached so it no longer invalidates this drawable.
            old.setCallback((Drawable.Callback) null);
        }
        this.thumbnail = drawable;
        if (drawable != null) {
            drawable.setCallback(this.thumbCallback);
        }
        // Redraws so the new thumbnail shows beneath the tiles.
        this.invalidateSelf();
    }
}
