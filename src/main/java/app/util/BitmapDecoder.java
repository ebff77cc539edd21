/*
 * Decodes an image supplied by a callback that returns an AssetFileDescriptor into a Bitmap,
 * choosing between a TIFF path and an ImageDecoder path. When no MIME type is given, the first
 * four bytes are sniffed for a TIFF signature. Both paths publish the source size to an
 * ImageDecodeSettings object, let an optional consumer adjust the target size, and then decode,
 * resample or transform to that target. The cancellation token is checked between stages, and the
 * settings state is reset to -1 when either path returns or throws.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.os.Trace;

import java.io.Closeable;
import java.io.FileInputStream;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.media.MediaBackgroundTask;
import app.media2.ImageDecodeSettings;
import app.media2.ImageHeaderListener;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.IntRef;
import app.task.CancellationToken;

public abstract class BitmapDecoder {

  /**
   * The callback is invoked separately for the sniff and for the TIFF decode, and is handed to the
   * background task on the ImageDecoder path. Bit 0 of flags, when set, turns off the TIFF
   * orientation tag.
   */
  public static Bitmap decode(
      Function0 callback,
      String mimeType,
      CancellationToken cancellationToken,
      long flags,
      Function1 consumer) {
    try {
      String detectedMimeType;

      Preconditions.checkNotNullParameter(cancellationToken, "cancellationToken");
      ImageDecodeSettings imageDecodeSettings = new ImageDecodeSettings(callback);
      if (mimeType == null) {
        FileInputStream fileInputStream = new FileInputStream(((AssetFileDescriptor) callback.invoke()).getFileDescriptor());
        try {
          ThreadLocal threadLocal = ImageDecodeSettings.threadLocal;
          // The four-byte header buffer is kept per thread and reused across calls, so decodes
          // running on different threads never share it.
          byte[] header = (byte[]) threadLocal.get();
          if (header == null) {
            header = new byte[4];
            threadLocal.set(header);
          }
          // TIFF files start with "II*\0" (little-endian) or "MM\0*" (big-endian)
          if (fileInputStream.read(header) >= 4) {
            byte firstByte = header[0];
            if (!(firstByte == 73 && header[1] == 73 && header[2] == 42 && header[3] == 0) &&
              !(firstByte == 77 && header[1] == 77 && header[2] == 0 && header[3] == 42)) {
              detectedMimeType = null;
            } else {
              detectedMimeType = "image/tiff";
            }
          } else {
            // A file shorter than four bytes is never treated as TIFF and falls through to the
            // ImageDecoder path with a null MIME type.
            detectedMimeType = null;
          }
        } catch (Throwable error) {
          // On failure the stream is closed through closeFinally with the original error, and that
          // error then propagates; on success the stream is closed just after this block instead.
          try {
            throw error;
          } catch (Throwable rethrown) {
            Preconditions.closeFinally(fileInputStream, error);
            throw rethrown;
          }
        }
        fileInputStream.close();
      } else {
        detectedMimeType = mimeType;
      }
      // A MIME type passed in is used as is: no sniffing happens, and only an exact image/tiff
      // match takes the TIFF path.
      if (Preconditions.areEqual(detectedMimeType, "image/tiff")) {
        cancellationToken.throwIfCancelled();
        Trace.beginSection("IM decode (TIFF)");
        Bitmap decodeFileDescriptor;
        try {
          Closeable closeable = (Closeable) callback.invoke();
          try {
            AssetFileDescriptor descriptor = (AssetFileDescriptor) closeable;
            FileInputStream descriptorStream = new FileInputStream(descriptor.getFileDescriptor());
            try {
              int fd = descriptor.getParcelFileDescriptor().getFd();
              TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
              // The first pass reads only the header to fill outWidth and outHeight, without
              // allocating pixels.
              options.inJustDecodeBounds = true;
              options.inUseOrientationTag = (flags & 1) == 0;
              Trace.beginSection("IM decode header");
              try {
                TiffBitmapFactory.decodeFileDescriptor(fd, options);
              } finally {
                Trace.endSection();
              }
              cancellationToken.throwIfCancelled();
              int imageWidth = options.outWidth;
              if (imageWidth > 0) {
                int imageHeight = options.outHeight;
                if (imageHeight <= 0) {
                  throw new RuntimeException("Failed to decode header of TIFF image.");
                }
                // State is 2 while the consumer runs and 3 afterwards. Targets start equal to the
                // image size, so with no consumer, or one that leaves them unchanged, the image
                // decodes at full size.
                imageDecodeSettings.state = 2;
                imageDecodeSettings.imageWidth = imageWidth;
                imageDecodeSettings.imageHeight = imageHeight;
                imageDecodeSettings.setTargetWidth(imageWidth);
                imageDecodeSettings.setTargetHeight(imageDecodeSettings.imageHeight);
                if (consumer != null) {
                  consumer.invoke(imageDecodeSettings);
                }
                imageDecodeSettings.state = 3;

                // Largest power-of-two sample size that keeps both sides at least the target size
                int targetHeight = imageDecodeSettings.targetHeight;
                int targetWidth = imageDecodeSettings.targetWidth;
                // Sampling applies only when both target sides are smaller than the image;
                // otherwise inSampleSize is left unset. Example: 4000x3000 to 1000x750 doubles to
                // 8 while the halved sizes 2000x1500 and 1000x750 still cover the target, 500x375
                // ends the loop, and the final shift leaves 4.
                if (targetWidth < imageDecodeSettings.imageWidth && targetHeight < imageDecodeSettings.imageHeight) {
                  options.inSampleSize = 2;
                  int sampledWidth = options.outWidth >> 1;
                  int sampledHeight = options.outHeight >> 1;
                  while (sampledWidth >= targetWidth && sampledHeight >= targetHeight) {
                    options.inSampleSize <<= 1;
                    sampledWidth >>= 1;
                    sampledHeight >>= 1;
                  }
                  options.inSampleSize >>= 1;
                }

                options.inJustDecodeBounds = false;
                Trace.beginSection("IM decode image");
                try {
                  // The header pass read through this same descriptor, so its position is moved
                  // back to the asset's start offset before the full decode reads it again.
                  descriptorStream.getChannel().position(descriptor.getStartOffset());
                  decodeFileDescriptor = TiffBitmapFactory.decodeFileDescriptor(fd, options);
                } finally {
                  Trace.endSection();
                }
                if (decodeFileDescriptor == null) {
                  throw new RuntimeException("Failed to decode TIFF image.");
                }
                cancellationToken.throwIfCancelled();
                // Power-of-two sampling need not land on the target, so any size mismatch is
                // closed with one filtered scale; an exact match skips creating the extra bitmap.
                if ((decodeFileDescriptor.getWidth() == targetWidth && decodeFileDescriptor.getHeight() == targetHeight)
                  ? false
                  : true) {
                  Trace.beginSection("TM scale image");
                  try {
                    decodeFileDescriptor = Bitmap.createScaledBitmap(decodeFileDescriptor, targetWidth, targetHeight, true);
                  } finally {
                    Trace.endSection();
                  }
                }
              } else {
                throw new RuntimeException("Failed to decode header of TIFF image.");
              }
            } catch (Throwable error) {
              try {
                throw error;
              } catch (Throwable rethrown) {
                Preconditions.closeFinally(descriptorStream, error);
                throw rethrown;
              }
            }
            descriptorStream.close();
          } catch (Throwable error) {
            try {
              throw error;
            } catch (Throwable rethrown) {
              Preconditions.closeFinally(closeable, error);
              throw rethrown;
            }
          }
          Preconditions.closeFinally(closeable, null);
        } finally {
          // Runs on success and on failure, so the settings never stay in state 2 or 3 once decode
          // returns or throws.
          imageDecodeSettings.state = -1;
          Trace.endSection();
        }

        Preconditions.checkNotNullExpressionValue(decodeFileDescriptor, "section(...)");
        return decodeFileDescriptor;
      }
      cancellationToken.throwIfCancelled();
      Trace.beginSection("IM decode");
      try {
        Trace.beginSection("IM decode header");
        // The header trace section opens here, but its open flag is handed to the listener. The
        // finally blocks below end it only while the flag is still true, which keeps begin and end
        // calls balanced whichever side closes it.
        BooleanRef headerSectionOpen = new BooleanRef();
        headerSectionOpen.element = true;
        try {
          IntRef rotationHolder = new IntRef();
          BooleanRef flipHorizontal = new BooleanRef();
          BooleanRef flipVertical = new BooleanRef();
          // Passed to the listener; any ImageDecoder left in it is closed once decoding finishes
          // or fails.
          ObjectRef deferred = new ObjectRef();
          Bitmap decodeBitmap;
          try {
            MediaBackgroundTask mediaBackgroundTask = new MediaBackgroundTask(2, callback);
            ImageDecoder.Source source = ImageDecoder.createSource(mediaBackgroundTask);
            ImageHeaderListener listener = new ImageHeaderListener(headerSectionOpen, deferred, imageDecodeSettings, cancellationToken, mimeType, rotationHolder, flags, consumer, flipHorizontal, flipVertical);
            decodeBitmap = ImageDecoder.decodeBitmap(source, listener);
          } finally {
            // DISPOSE
            if (headerSectionOpen.element) {
              Trace.endSection();
              headerSectionOpen.element = false;
            }
            ImageDecoder value = (ImageDecoder) deferred.element;
            if (value != null) {
              value.close();
            }
          }

          Preconditions.checkNotNull(decodeBitmap);
          // Rotation and flips are read from the holders after decoding; with none set, the
          // decoded bitmap is returned untouched.
          if (rotationHolder.element != 0 || flipHorizontal.element || flipVertical.element) {
            Trace.beginSection("IM rotate/scale image");
            try {
              int width = decodeBitmap.getWidth();
              int height = decodeBitmap.getHeight();
              Matrix matrix = new Matrix();
              int rotation = rotationHolder.element;
              if (rotation != 0) {
                matrix.postRotate(rotation);
                // After a quarter turn, the x extent is the bitmap's height, so x scales by
                // targetHeight/height and y by targetWidth/width. Example: a 400x300 bitmap with
                // target 800x600, turned 90 degrees, becomes 300x400 and scales by 2 both ways to
                // 600x800.
                if (rotationHolder.element % 180 != 0) {
                  matrix.postScale(
                    (float) imageDecodeSettings.targetHeight / decodeBitmap.getHeight(),
                    (float) imageDecodeSettings.targetWidth / decodeBitmap.getWidth());
                }
              }
              // Flips are post-concatenated after rotation and scaling, so they mirror the already
              // rotated image along the output axes.
              if (flipHorizontal.element) {
                matrix.postScale(-1.0f, 1.0f);
              }
              if (flipVertical.element) {
                matrix.postScale(1.0f, -1.0f);
              }

              // The source rectangle is the whole bitmap, and filtering is off, so any scaling
              // from the matrix is unfiltered.
              decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, width, height, matrix, false);
              Preconditions.checkNotNullExpressionValue(decodeBitmap, "createBitmap(...)");
            } finally {
              Trace.endSection();
            }
          }
          return decodeBitmap;
        } finally {
          if (headerSectionOpen.element) {
            Trace.endSection();
          }
          imageDecodeSettings.state = -1;
        }
      } finally {
        Trace.endSection();
      }
    } catch (Throwable thrown) {
      // Any throwable, checked or not, is rethrown unchanged rather than wrapped.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so the original
    // throwable propagates as is. The declared return type only lets callers write throw.
    throw (T) thrown;
  }
}
