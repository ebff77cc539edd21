package com.beldatec.faceapi.utils;

import android.graphics.Bitmap;

/**
 * Pixel conversions for the face library's input buffers.
 */
public class ColorConvertUtil {

    /**
     * Writes the bitmap's pixels into dst as packed BGR888 (3 bytes per pixel, rows of width*3
     * bytes, no padding); dst must hold at least width*height*3 bytes.
     */
    public static void getBGRFromBitmap(Bitmap bitmap, byte[] dst) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int[] row = new int[width];
        int i = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int argb = row[x];
                dst[i++] = (byte) argb;          // B
                dst[i++] = (byte) (argb >> 8);   // G
                dst[i++] = (byte) (argb >> 16);  // R
            }
        }
    }
}
