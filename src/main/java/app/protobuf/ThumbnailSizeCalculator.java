package app.protobuf;

import android.graphics.Rect;
import android.util.Size;

import app.collection.Size2;

/**
 * Sizes and places media (of a given width and height) in boxes, keeping the media's aspect
 * ratio: "fit" is the largest size that lies inside the box, "fill" the smallest size that covers
 * it. With {@code noUpscale} a media already smaller than that keeps its own size (thumbnails are
 * never decoded larger than their source). Sides are rounded to whole pixels, at least 1.
 */
public final class ThumbnailSizeCalculator {

    private ThumbnailSizeCalculator() {
    }

    /**
     * Example: 4000x3000 in a 200x200 box gives scaleX 0.05 and scaleY 0.0667. Fit takes 0.05
     * (200x150) and fill takes 0.0667 (267x200).
     */
    private static void scale(int width, int height, int boxWidth, int boxHeight, Size2 out, boolean fill, boolean noUpscale) {
        // A non-positive side on either the media or the box yields 0x0. This is the only case
        // where a side comes out as 0.
        if (width <= 0 || height <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            out.width = 0;
            out.height = 0;
            return;
        }
        float scaleX = (float) boxWidth / width;
        float scaleY = (float) boxHeight / height;
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        // Only growth is capped. A 100x50 media in a 400x400 box stays 100x50 instead of becoming
        // 400x200.
        if (noUpscale && scale > 1.0F) {
            scale = 1.0F;
        }
        // Each side is rounded separately, so the aspect ratio may shift by under a pixel. The
        // floor of 1 keeps 1x1000 in a 100x100 box at 1x100 instead of 0x100.
        out.width = Math.max(1, Math.round(width * scale));
        out.height = Math.max(1, Math.round(height * scale));
    }

    /** Puts a rectangle of the size in {@code size} centred on {@code bounds} into {@code out}. */
    private static void center(Rect bounds, Size2 size, Rect out) {
        // Java division truncates toward zero. With fill the size exceeds the bounds: 267 wide in
        // 200 gives left = bounds.left - 33, so 33 pixels overflow left and 34 right.
        int left = bounds.left + (bounds.width() - size.width) / 2;
        int top = bounds.top + (bounds.height() - size.height) / 2;
        out.set(left, top, left + size.width, top + size.height);
    }

    /** The fit size of the media in the box, into {@code out}. */
    public static void scaleToFit(int width, int height, int boxWidth, int boxHeight, Size2 out, boolean noUpscale) {
        scale(width, height, boxWidth, boxHeight, out, false, noUpscale);
    }

    /** The fill size of the media in the box, into {@code out}. */
    public static void scaleToFill(int width, int height, int boxWidth, int boxHeight, Size2 out, boolean noUpscale) {
        scale(width, height, boxWidth, boxHeight, out, true, noUpscale);
    }

    /** Same as {@link #scaleToFit(int, int, int, int, Size2, boolean)}. */
    public static void calculateFitSize(int width, int height, int boxWidth, int boxHeight, Size2 out, boolean noUpscale) {
        scaleToFit(width, height, boxWidth, boxHeight, out, noUpscale);
    }

    /** The fit size of the media in the box, never larger than the media itself. */
    public static Size scaleToFit(int width, int height, int boxWidth, int boxHeight) {
        Size2 size = new Size2();
        // This overload always passes noUpscale; in the Size2 overloads the caller chooses.
        scale(width, height, boxWidth, boxHeight, size, false, true);
        return new Size(size.width, size.height);
    }

    /** The media filling {@code target}, centred on it (its overflow cropped by the caller). */
    public static void centerCrop(int width, int height, Rect target, Size2 size, Rect out) {
        // Fill without the cap, so a media smaller than target is enlarged until it covers it.
        scale(width, height, target.width(), target.height(), size, true, false);
        center(target, size, out);
    }

    /** The media centred on {@code target}, scaled down to fit it when larger, never up. */
    public static void centerInside(int width, int height, Rect target, Size2 size, Rect out) {
        scale(width, height, target.width(), target.height(), size, false, true);
        center(target, size, out);
    }

    /** The media covering the viewport, centred on it. */
    public static void fitOuter(int width, int height, Rect viewport, Size2 size, Rect out) {
        scale(width, height, viewport.width(), viewport.height(), size, true, false);
        center(viewport, size, out);
    }

    /** The whole media inside the viewport, as large as it fits, centred on it. */
    public static void fitInner(int width, int height, Rect viewport, Size2 size, Rect out) {
        scale(width, height, viewport.width(), viewport.height(), size, false, false);
        center(viewport, size, out);
    }

    /** Same as {@link #centerCrop(int, int, Rect, Size2, Rect)}. */
    public static void calculate(int width, int height, Rect bounds, Size2 size, Rect out) {
        centerCrop(width, height, bounds, size, out);
    }
}
