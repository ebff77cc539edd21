/*
 * Static helpers for ARGB bitmaps: alpha masking, cropping to a clamped rectangle, a binary search
 * for the outermost line holding any non-transparent pixel, a full-opacity test, and conversion to
 * a YUV 4:2:0 byte array. The methods share only rowBuffer, a per-thread scratch row that
 * isFullyOpaque grows and reuses, so repeated checks on one thread don't allocate a new array each
 * time.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public abstract class BitmapUtils {

    /**
     * Per-thread int[] scratch used only by isFullyOpaque; once set it holds at least one row, and
     * a bitmap wider than it replaces it with a buffer twice that bitmap's width.
     */
    public static final ThreadLocal rowBuffer = new ThreadLocal<>();

    /**
     * The result always has the source's size. The mask is drawn first at the origin, then SRC_IN
     * keeps the source only where the mask has alpha, scaled by it, so areas the mask does not
     * cover stay transparent. Paint flag 1 is ANTI_ALIAS_FLAG.
     */
    public static final Bitmap applyAlphaMask(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        app.protobuf.Preconditions.f(result, "createBitmap(...)");
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(1);
        canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * Clamps the rectangle to the bitmap before cropping. For example, a 100x80 bitmap with rect
     * (-10, 20, 120, 50) gives left 0, top 20, right 100 and bottom 50, so a 100x30 crop. A rect
     * lying wholly outside the bitmap leaves a zero or negative size and throws.
     */
    public static final Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        int left = rect.left;
        if (left < 0) {
            left = 0;
        }
        int top = rect.top;
        if (top < 0) {
            top = 0;
        }
        int right = rect.right;
        if (right > bitmap.getWidth()) {
            right = bitmap.getWidth();
        }
        int bottom = rect.bottom;
        if (bottom > bitmap.getHeight()) {
            bottom = bitmap.getHeight();
        }
        int cropWidth = right - left;
        int cropHeight = bottom - top;
        if (cropWidth <= 0 || cropHeight <= 0) {
            throw new IllegalArgumentException("Invalid rectangle for cropping.");
        }
        Bitmap result = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        app.protobuf.Preconditions.f(result, "createBitmap(...)");
        return result;
    }

    public static final Integer findOpaqueBound(Bitmap bitmap, int last, boolean scanRows, boolean searchLower) {
        int low = 0;
        int high = last;
        Integer bound = null;
        while (low <= high) {
            int mid = (low + high) / 2;
            boolean hit = false;
            if (scanRows) {
                int start = 0;
                int end = bitmap.getWidth() - 1;
                // Probe the middle and both ends of the line, moving inward until they meet.
                while (start <= end) {
                    // pixel >> 24 is the sign-extended alpha byte, so any alpha from 1 to 255
                    // gives a non-zero value.
                    if ((bitmap.getPixel((start + end) / 2, mid) >> 24) != 0 || (bitmap.getPixel(start, mid) >> 24) != 0 || (bitmap.getPixel(end, mid) >> 24) != 0) {
                        hit = true;
                        break;
                    }
                    if (start == end) {
                        break;
                    }
                    start++;
                    end--;
                }
            } else {
                int start = 0;
                int end = bitmap.getHeight() - 1;
                while (start <= end) {
                    if ((bitmap.getPixel(mid, (start + end) / 2) >> 24) != 0 || (bitmap.getPixel(mid, start) >> 24) != 0 || (bitmap.getPixel(mid, end) >> 24) != 0) {
                        hit = true;
                        break;
                    }
                    if (start == end) {
                        break;
                    }
                    start++;
                    end--;
                }
            }
            if (hit) {
                bound = mid;
            }
            // With searchLower a hit moves the search toward lower indices and a miss toward higher ones; otherwise the reverse.
            if (hit == searchLower) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return bound;
    }

    /** The flag a decoded frame is stored with (SizedBitmap's third argument), as isFullyOpaque. */
    public static final boolean describe(Bitmap bitmap) {
        return isFullyOpaque(bitmap);
    }

    /**
     * Returns true without scanning when the bitmap reports no alpha channel, and also for zero
     * height. Otherwise it reads one row at a time into the thread's buffer and stops at the first
     * pixel whose alpha is below 255.
     */
    public static final boolean isFullyOpaque(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return true;
        }
        int width = bitmap.getWidth();
        int[] array = (int[]) BitmapUtils.rowBuffer.get();
        if (array != null) {
            if (array.length < width) {
                array = new int[width << 1];
                BitmapUtils.rowBuffer.set(array);
            }
        } else {
            array = new int[width << 1];
            BitmapUtils.rowBuffer.set(array);
        }
        int[] rowPixels = array;
        int height = bitmap.getHeight();
        int row = 0;
        while (row < height) {
            bitmap.getPixels(rowPixels, 0, width, 0, row, width, 1);
            for (int x = 0; x < width; x++) {
                if (Color.alpha(rowPixels[x]) < 255) {
                    return false;
                }
            }
            row++;
        }
        return true;
    }

    /**
     * Output is width*height luma bytes followed by interleaved V,U pairs, 3/2 of the pixel count
     * in all; for example, 4x2 pixels give a 12-byte array whose first 8 bytes are luma. Alpha is
     * ignored. For white (255,255,255) the luma term is 56228>>8 = 219, plus 16 gives 235, and the
     * V and U terms both reduce to 128.
     */
    public static final byte[] toYuv420(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int uvIndex = bitmap.getHeight() * bitmap.getWidth();
        int size = bitmap.getHeight() * bitmap.getWidth() * 3 / 2;
        byte[] yuv = new byte[size];
        int height = bitmap.getHeight();
        int yIndex = 0;
        int pixelIndex = 0;
        for (int row = 0; row < height; row++) {
            int width = bitmap.getWidth();
            for (int col = 0; col < width; col++) {
                int pixel = pixels[pixelIndex];
                int red = (pixel >> 16) & 255;
                int green = (pixel >> 8) & 255;
                int blue = pixel & 255;
                yuv[yIndex++] = (byte) app.protobuf.Preconditions.i(((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16, 255);
                // Interleaved V and U samples for every second pixel of every second row.
                if (row % 2 == 0 && pixelIndex % 2 == 0 && uvIndex < size - 2) {
                    yuv[uvIndex++] = (byte) app.protobuf.Preconditions.i(((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128, 255);
                    yuv[uvIndex++] = (byte) app.protobuf.Preconditions.i(((112 * blue - 74 * green - 38 * red + 128) >> 8) + 128, 255);
                }
                pixelIndex++;
            }
        }
        return yuv;
    }
}
