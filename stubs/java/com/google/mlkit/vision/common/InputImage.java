/*
 * Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (not served by the registry):
 * an image handed to an ML Kit client. Only bitmap images are made here (format -1, as ML Kit
 * marks them); the bitmap and format are also readable as fields.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {
    public static final int IMAGE_FORMAT_BITMAP = -1;

    public final Bitmap bitmap;
    public final int format;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        // Passes 360, -90 and other multiples of 90, which ML Kit rejects.
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        this.bitmap = bitmap;
        this.format = IMAGE_FORMAT_BITMAP;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
