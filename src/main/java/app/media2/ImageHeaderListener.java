/*
 * Handles the ImageDecoder header callback for one decode: it publishes the decoder to the caller,
 * moves the shared ImageDecodeSettings to state 2 and later to 3, and writes EXIF-derived
 * rotation, mirror and flip results into the Ref holders passed to the constructor. Image
 * dimensions are swapped for a 90 or 270 degree rotation, copied into the target size, optionally
 * adjusted by configureAction, and then applied to the decoder along with the color space and a
 * software allocator. It ends a trace section opened before the callback and opens an image-decode
 * section, with decodingFlag false in between and true afterwards.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.graphics.ImageDecoder;
import android.os.Trace;

import androidx.annotation.NonNull;

import java.io.Closeable;

import app.media.PartialImageListener;
import app.task.CancellationToken;
import androidx.exifinterface.media.ExifInterface;
import kotlin.jvm.functions.Function1;
import app.naming.NameGenerator;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.IntRef;
import app.protobuf.Preconditions;

// Header decoded listener
public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {


    // Fields.
    public final BooleanRef decodingFlag;
    public final ObjectRef decoderHolder;
    public final ImageDecodeSettings settings;
    public final CancellationToken cancelToken;
    public final String mimeType;
    public final IntRef orientationHolder;
    /**
     * Bit 0x01 set skips reading EXIF, leaving rotation 0 and the mirror and flip holders
     * unchanged.
     */
    public final long decodeFlags;
    public final Function1 configureAction;
    public final BooleanRef mirrorHolder;
    public final BooleanRef flipHolder;


    // Constructor.
    public ImageHeaderListener(BooleanRef decodingFlag,
                        ObjectRef decoderHolder,
                        ImageDecodeSettings settings,
                        CancellationToken cancelToken,
                        String mimeType,
                        IntRef orientationHolder,
                        long decodeFlags,
                        Function1 configureAction,
                        BooleanRef mirrorHolder,
                        BooleanRef flipHolder) {
        this.cancelToken = cancelToken;
        this.configureAction = configureAction;
        this.decodeFlags = decodeFlags;
        this.decodingFlag = decodingFlag;
        this.decoderHolder = decoderHolder;
        this.flipHolder = flipHolder;
        this.mimeType = mimeType;
        this.mirrorHolder = mirrorHolder;
        this.orientationHolder = orientationHolder;
        this.settings = settings;
    }


    // Callback of on header decoded.
    @Override
    public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo imageInfo, @NonNull ImageDecoder.Source source) {
        // Validate arguments.
        final var mirrorHolder = this.mirrorHolder;
        final var flipHolder = this.flipHolder;
        Preconditions.checkNotNullParameter(decoder, "decoder");
        Preconditions.checkNotNullParameter(imageInfo, "imageInfo");
        Preconditions.checkNotNullParameter(source, "<unused var>");

        // Mark decoding state.
        Trace.endSection();
        decodingFlag.element = false;
        decoderHolder.element = decoder;
        // Header decoded.
        settings.state = 2;
        // Runs after the decoder is stored, so the caller can still reach it when cancellation
        // throws here.
        cancelToken.throwIfCancelled();

        // decode orientation
        final var mimeType = this.mimeType;
        final var isJpeg = NameGenerator.isJpeg(mimeType);
        final var isHeif = Preconditions.areEqual(mimeType, "image/heic");
        var bitmapOrientation = 0;
        if ((decodeFlags & 0x01) == 0L) {
            Trace.beginSection("IM decode orientation");
            try {
                // The owner's supplier opens a Closeable that must be an AssetFileDescriptor; it
                // is closed on both the normal and the exception path.
                final var closeable = (Closeable) settings.owner.invoke();
                try {
                    final var descriptor = (AssetFileDescriptor) closeable;
                    // Values are EXIF orientation codes.
                    switch (new ExifInterface(descriptor.getFileDescriptor()).getAttributeInt("Orientation", 1)) {
                        // Rotation codes 3, 6 and 8 apply only to JPEG, while the mirror and flip
                        // codes apply to JPEG or HEIC; a missing tag reads as 1 and, like other
                        // unlisted codes, changes nothing.
                        case 2, 7 -> {
                            if (isHeif || isJpeg)
                                mirrorHolder.element = true;
                        }
                        case 3 -> {
                            if (isJpeg)
                                bitmapOrientation = 180;
                        }
                        case 4, 5 -> {
                            if (isHeif || isJpeg)
                                flipHolder.element = true;
                        }
                        case 6 -> {
                            if (isJpeg)
                                bitmapOrientation = 90;
                        }
                        case 8 -> {
                            if (isJpeg)
                                bitmapOrientation = 270;
                        }
                        default -> {
                        }
                    }
                } catch (Throwable e) {
                    Preconditions.closeFinally(closeable, e);
                    // The original throwable is rethrown unchanged after the descriptor is closed.
                    throw ImageHeaderListener.<RuntimeException>sneakyThrow(e);
                }
                Preconditions.closeFinally(closeable, null);
            } finally {
                Trace.endSection();
            }
        }
        orientationHolder.element = bitmapOrientation;

        // Check image size.
        final var imageSize = imageInfo.getSize();
        Preconditions.checkNotNullExpressionValue(imageSize, "getSize(...)");
        final var colorSpace = imageInfo.getColorSpace();
        settings.colorSpace = colorSpace != null ? colorSpace : ImageDecodeSettings.defaultColorSpace;
        // Example: a 4000x3000 image with rotation 90 gives imageWidth 3000 and imageHeight 4000.
        if (orientationHolder.element % 180 == 0) {
            settings.imageWidth = imageSize.getWidth();
            settings.imageHeight = imageSize.getHeight();
        } else {
            settings.imageWidth = imageSize.getHeight();
            settings.imageHeight = imageSize.getWidth();
        }
        settings.checkState();
        // Targets default to the full oriented size; configureAction may replace them through the
        // same checked setters.
        settings.setTargetWidth(settings.imageWidth);
        settings.setTargetHeight(settings.imageHeight);
        if (configureAction != null)
            configureAction.invoke(settings);

        // Update settings.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setTargetColorSpace(settings.colorSpace);
        decoder.setTargetSize(settings.targetWidth, settings.targetHeight);
        // Decoding image.
        settings.state = 3;

        // Listen to partial image.
        decoder.setOnPartialImageListener(new PartialImageListener(1));

        // Mark decoding state again.
        Trace.beginSection("IM decode image");
        decodingFlag.element = true;
    }

    /** Lets the EXIF reader's IOException pass unchanged through the listener, as from Kotlin. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
