/*
 * Converts an InputImage into a byte buffer of YUV data. Only bitmap images (format -1) return a
 * buffer; formats 17, 35 and 842094169 end in a throw, and any other format raises
 * ProcessingException. Every throwable is rethrown unchanged through sneakyThrow.
 */
package app.util;

import android.graphics.Bitmap;
import app.protobuf.Preconditions;
import app.errors.ProcessingException;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

public abstract class YuvConverter {
    // Writes the Y plane followed by interleaved V/U samples (BT.601 coefficients).
    public static ByteBuffer toYuv420Buffer(final InputImage rawImage) {
        try {
            final int format = rawImage.format;
            if (format == -1) {
                final Bitmap bitmap = rawImage.bitmap;
                Preconditions.requireNonNull(bitmap);
                Bitmap copy;
                // Pixels of a HARDWARE bitmap cannot be read with getPixels, so it is copied to
                // ARGB_8888 first.
                if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    copy = bitmap.copy(Bitmap.Config.ARGB_8888, bitmap.isMutable());
                }
                else {
                    copy = bitmap;
                }
                final int width = copy.getWidth();
                final int height = copy.getHeight();
                final int n = width * height;
                final int[] array = new int[n];
                copy.getPixels(array, 0, width, 0, 0, width, height);
                final int n5 = (int)Math.ceil(height / 2.0);
                // Room for width*height Y bytes plus two chroma bytes per 2x2 block: a 3x3 bitmap
                // needs 9 + 2*2*2 = 17 bytes.
                final ByteBuffer allocate = ByteBuffer.allocate(n5 * 2 * (int)Math.ceil(width / 2.0) + n);
                int yIndex = 0;
                int pixelIndex = 0;
                int uvIndex = n;
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        final int pixel = array[pixelIndex];
                        final int blue = pixel & 0xFF;
                        final int red = pixel >> 16 & 0xFF;
                        final int green = pixel >> 8 & 0xFF;
                        // Integer form of the luma formula: white gives (220*255 + 128 >> 8) + 16
                        // = 235, black gives 16.
                        allocate.put(yIndex, (byte)Math.min(255, (66 * red + (129 * green + 25 * blue) + 128 >> 8) + 16));
                        yIndex++;
                        // Chroma is taken on even rows where the flat pixel index is even; with an
                        // even width that is every second column.
                        if (i % 2 == 0 && pixelIndex % 2 == 0) {
                            // Two bytes per sample, V then U, each offset by 128, so any grey
                            // gives 128 for both.
                            allocate.put(uvIndex, (byte)Math.min(255, (112 * red - 94 * green - 18 * blue + 128 >> 8) + 128));
                            allocate.put(uvIndex + 1, (byte)Math.min(255, (-38 * red - 74 * green + 112 * blue + 128 >> 8) + 128));
                            uvIndex += 2;
                        }
                        pixelIndex++;
                    }
                }
                return allocate;
            }
            if (format == 17) {
                Preconditions.requireNonNull(null);
                throw null;
            }
            if (format == 35) {
                Preconditions.requireNonNull(null);
                throw null;
            }
            // Any format not handled above raises ProcessingException with code 13.
            if (format != 842094169) {
                throw new ProcessingException("Unsupported image format", 13);
            }
            Preconditions.requireNonNull(null);
            throw null;
        }
        catch (final Throwable t) {
            // Rethrows without wrapping, so callers see the original exception type.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable passes through without being declared.
        throw (T) thrown;
    }
}
