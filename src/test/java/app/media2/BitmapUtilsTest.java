/*
 * Checks BitmapUtils on a transparent 10x8 bitmap holding a red square: finding its first and last
 * opaque row and column, telling whether a bitmap is fully opaque, and cropping with a rectangle
 * clamped to the bitmap.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    // Segmentation trims a cut-out to its opaque part: find the bounds, then crop within the bitmap.
    @Test
    public void findsTheOpaqueBandAndCropsInsideTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        for (int y = 2; y <= 5; y++) {
            for (int x = 3; x <= 6; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        // The square covers rows 2 to 5 and columns 3 to 6; here true in the third argument gives
        // rows and false gives columns, and the fourth picks the first or the last.
        assertEquals(Integer.valueOf(2), BitmapUtils.findOpaqueBound(bitmap, 7, true, true));
        assertEquals(Integer.valueOf(5), BitmapUtils.findOpaqueBound(bitmap, 7, true, false));
        assertEquals(Integer.valueOf(3), BitmapUtils.findOpaqueBound(bitmap, 9, false, true));
        assertEquals(Integer.valueOf(6), BitmapUtils.findOpaqueBound(bitmap, 9, false, false));
        assertFalse(BitmapUtils.isFullyOpaque(bitmap));

        // The rectangle is clamped to (0, 2, 7, 8), which is 7 wide and 6 high; crop pixel (3, 0)
        // is source pixel (3, 2), inside the square.
        Bitmap crop = BitmapUtils.cropBitmap(bitmap, new Rect(-4, 2, 7, 100));
        assertEquals(7, crop.getWidth());
        assertEquals(6, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(3, 0));
        try {
            // This rectangle lies wholly left of the bitmap, so nothing is left to crop.
            BitmapUtils.cropBitmap(bitmap, new Rect(-5, 0, -1, 4));
            fail("a rectangle outside the bitmap cannot be cropped");
        } catch (IllegalArgumentException expected) {
        }

        Bitmap empty = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.TRANSPARENT);
        // With no opaque pixel at all, the result is null.
        assertNull(BitmapUtils.findOpaqueBound(empty, 3, true, true));
        empty.eraseColor(Color.BLUE);
        assertTrue(BitmapUtils.isFullyOpaque(empty));
    }
}
