// Stand-in for the TIFF decoder library org.beyka.tiffbitmapfactory (a native decoder, not on
// Maven Central), with only what the gallery's code uses: decodeFileDescriptor and its Options.
// It decodes the TIFF that starts at the descriptor's current position with the JDK's own TIFF
// reader (javax.imageio): the header's sizes (inJustDecodeBounds), every inSampleSize-th pixel,
// turned and flipped by the TIFF orientation tag when inUseOrientationTag is set, into an
// ARGB_8888 Bitmap. What it cannot read leaves the sizes at -1 and gives no bitmap.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public final class TiffBitmapFactory {
    private static final int TAG_ORIENTATION = 274;

    private TiffBitmapFactory() {
    }

    public static final class Options {
        public boolean inJustDecodeBounds;
        public boolean inUseOrientationTag;
        public int inSampleSize = 1;
        public int outWidth = -1;
        public int outHeight = -1;
    }

    /**
     * Reads the TIFF from the descriptor's current position (the position moves; the descriptor
     * stays open and the caller's). Sets outWidth and outHeight (turned sides when the orientation
     * tag is used and turns the picture); returns null for bounds only or when nothing decodes.
     */
    public static Bitmap decodeFileDescriptor(int fd, Options options) {
        options.outWidth = -1;
        options.outHeight = -1;
        ImageReader reader = null;
        try {
            // Not closed: closing the stream would close the caller's descriptor.
            ImageInputStream input = new MemoryCacheImageInputStream(new FileInputStream(descriptor(fd)));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            if (!readers.hasNext()) {
                return null;
            }
            reader = readers.next();
            reader.setInput(input);
            int orientation = 1;
            if (options.inUseOrientationTag) {
                TIFFField tag = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(TAG_ORIENTATION);
                if (tag != null && tag.getAsInt(0) >= 1 && tag.getAsInt(0) <= 8) {
                    orientation = tag.getAsInt(0);
                }
            }
            boolean turned = orientation >= 5;
            int width = reader.getWidth(0);
            int height = reader.getHeight(0);
            if (options.inJustDecodeBounds) {
                options.outWidth = turned ? height : width;
                options.outHeight = turned ? width : height;
                return null;
            }
            ImageReadParam param = reader.getDefaultReadParam();
            int sample = Math.max(1, options.inSampleSize);
            param.setSourceSubsampling(sample, sample, 0, 0);
            // Only the first image (index 0) is read; the library's Options can choose another
            // directory, a field this stub lacks.
            BufferedImage image = reader.read(0, param);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] source = image.getRGB(0, 0, w, h, null, 0, w);
            int[] pixels = new int[source.length];
            int outW = turned ? h : w;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int dx;
                    int dy;
                    switch (orientation) {
                        case 2: dx = w - 1 - x; dy = y; break;          // mirrored
                        case 3: dx = w - 1 - x; dy = h - 1 - y; break;  // turned 180
                        case 4: dx = x; dy = h - 1 - y; break;          // upside down
                        case 5: dx = y; dy = x; break;                  // transposed
                        case 6: dx = h - 1 - y; dy = x; break;          // turned 90 clockwise
                        case 7: dx = h - 1 - y; dy = w - 1 - x; break;  // transversed
                        case 8: dx = y; dy = w - 1 - x; break;          // turned 270 clockwise
                        default: dx = x; dy = y; break;
                    }
                    pixels[dy * outW + dx] = source[y * w + x];
                }
            }
            options.outWidth = outW;
            options.outHeight = turned ? w : h;
            return Bitmap.createBitmap(pixels, options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            options.outWidth = -1;
            options.outHeight = -1;
            return null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
    }

    /** A java.io view of the descriptor number, sharing its file position. */
    private static FileDescriptor descriptor(int fd) throws ReflectiveOperationException {
        FileDescriptor descriptor = new FileDescriptor();
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        number.setInt(descriptor, fd);
        return descriptor;
    }
}
