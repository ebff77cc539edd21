/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult
 * (not served by the registry): the foreground confidence mask (one float a pixel, row by row)
 * and the foreground bitmap (the image's pixels where the mask holds, transparent elsewhere),
 * each only when the options asked for it.
 */
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public final class SubjectSegmentationResult {
    private final FloatBuffer foregroundConfidenceMask;
    private final Bitmap foregroundBitmap;

    SubjectSegmentationResult(FloatBuffer foregroundConfidenceMask, Bitmap foregroundBitmap) {
        this.foregroundConfidenceMask = foregroundConfidenceMask;
        this.foregroundBitmap = foregroundBitmap;
    }

    public FloatBuffer getForegroundConfidenceMask() {
        return foregroundConfidenceMask;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
