/*
 * Wraps a native object segmentation library. The library is loaded once per class, and if loading
 * or nativeLoad throws, every instance logs and does nothing: close skips native release and
 * process returns null. process crops the bitmap, converts it to YUV420 bytes and hands them to
 * native code with a touch point. The same array is then read back as a per-pixel mask. If the
 * pixel under the point is non-zero, the mask becomes an ALPHA_8 bitmap that is applied to the
 * input bitmap.
 */
package com.taltato.gallery.media;

import app.media2.BitmapUtils;
import com.taltato.gallery.media.ObjSegmentationCompanion;
import app.collection.LogConfig;
import app.collection.TaskUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import app.protobuf.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class ArcsoftObjSegmentation implements AutoCloseable {
    private static final int BASE = 32;
    public static final ObjSegmentationCompanion Companion = new ObjSegmentationCompanion();
    private static final String TAG = "ArcsoftObjSegmentation";
    /**
     * Set only by the static block and shared by all instances; false means the native methods
     * must not be called.
     */
    private static boolean isSupported;
    private long mNativeContext;

    static {
        try {
            System.loadLibrary("arcsoftobjsegmentation");
            nativeLoad();
            isSupported = true;
        } catch (Throwable unused) {
            isSupported = false;
        }
    }

    /**
     * nativeInit runs only when the library loaded; its int result is ignored.
     */
    public ArcsoftObjSegmentation() {
        if (isSupported) {
            nativeInit();
        }
    }

    private final native int nativeInit();

    public static final native Void nativeLoad();

    private final native int nativeProcess(int width, int height, byte[] data, int x, int y);

    private final native Void nativeRelease();

    /**
     * Writes the bytes to a file of that name in the app cache directory and returns it. Any
     * failure in opening, writing or closing yields null. On a write failure the stream is closed
     * through closeFinally before returning.
     */
    private final File saveToCache(Context context, byte[] bytes, String fileName) {
        File file;
        FileOutputStream fileOutputStream;
        try {
            file = new File(context.getCacheDir(), fileName);
            fileOutputStream = new FileOutputStream(file);
        } catch (Throwable unused) {
            return null;
        }
        try {
            fileOutputStream.write(bytes);
        } catch (Throwable e) {
            try {
                Preconditions.closeFinally(fileOutputStream, e);
            } catch (Throwable unused) {
            }
            return null;
        }
        try {
            fileOutputStream.close();
            return file;
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public void close() {
        // The native library may not be loaded here, so nativeRelease must not be called.
        if (!isSupported) {
            String defaultTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(TAG), "close, not supported.");
            return;
        }
        nativeRelease();
    }

    public final Bitmap process(Bitmap bitmap, Point point) {
        Preconditions.checkNotNullParameter(bitmap, "bitmap");
        Preconditions.checkNotNullParameter(point, "point");
        if (!isSupported) {
            String defaultTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(TAG), "process, not supported.");
            return null;
        }
        try {
            // Crop the width down to a multiple of 32
            Bitmap cropBitmap = BitmapUtils.cropBitmap(bitmap, new Rect(0, 0, (bitmap.getWidth() / 32) * 32, bitmap.getHeight()));
            byte[] yuv420 = BitmapUtils.toYuv420(cropBitmap);
            // Only a native result of 0 is treated as success; any other result falls through to
            // the final return null.
            if (nativeProcess(cropBitmap.getWidth(), cropBitmap.getHeight(), yuv420, point.x, point.y) == 0) {
                // The array is read as one byte per pixel in row order, using the cropped width.
                // For example, with width 992 and point (10, 2) the index is 2*992+10 = 2004. A
                // zero byte there means the point lies outside the segmented region.
                if (yuv420[(point.y * cropBitmap.getWidth()) + point.x] != 0) {
                    Bitmap createBitmap = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(), Bitmap.Config.ALPHA_8);
                    Preconditions.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
                    // ALPHA_8 stores one byte per pixel, so the first width*height bytes of the
                    // array become the alpha values.
                    createBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(yuv420));
                    // The mask is applied to the bitmap passed in, not to the cropped copy.
                    return BitmapUtils.applyAlphaMask(bitmap, createBitmap);
                }
                String defaultTag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(TAG), "process, not in the region");
                return null;
            }
        } catch (Throwable e) {
            String defaultTag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(TAG), "process, ex: " + e);
        }
        return null;
    }
}
