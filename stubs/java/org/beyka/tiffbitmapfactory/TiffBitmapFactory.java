// Stand-in for the TIFF decoder library org.beyka.tiffbitmapfactory (a native decoder, not on
// Maven Central), with only what the gallery's code uses. It decodes nothing: the header reads
// as unknown (size -1 x -1) and no bitmap is made, so TIFF images count as undecodable here.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

public final class TiffBitmapFactory {

    private TiffBitmapFactory() {
    }

    public static final class Options {
        public boolean inJustDecodeBounds;
        public boolean inUseOrientationTag;
        public int inSampleSize = 1;
        public int outWidth = -1;
        public int outHeight = -1;
    }

    /** Reads nothing from the descriptor: the sizes stay unknown and the result is null. */
    public static Bitmap decodeFileDescriptor(int fd, Options options) {
        options.outWidth = -1;
        options.outHeight = -1;
        return null;
    }
}
