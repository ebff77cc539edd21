/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.subject.SubjectSegmenter (not served
 * by the registry). It finds the subject in the simplest way: a pixel belongs to the foreground
 * when its brightness differs from the image's mean brightness by more than a quarter of the
 * brightness range; its confidence grows with that difference. The work runs on a thread of its
 * own and the answer comes as a Task.
 */
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.nio.FloatBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public final class SubjectSegmenter implements OptionalModuleApi, Closeable {
    private final SubjectSegmenterOptions options;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    public synchronized Task<SubjectSegmentationResult> process(InputImage image) {
        Task<SubjectSegmentationResult> task = new Task<>();
        if (this.executor == null) {
            task.setException(new IllegalStateException("Segmenter has been closed."));
            return task;
        }
        this.executor.execute(() -> {
            try {
                task.setResult(segment(image.bitmap, this.options));
            } catch (RuntimeException e) {
                task.setException(e);
            }
        });
        return task;
    }

    static SubjectSegmentationResult segment(Bitmap bitmap, SubjectSegmenterOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] luma = new float[pixels.length];
        double sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF)) / 255f;
            sum += luma[i];
        }
        float mean = pixels.length == 0 ? 0f : (float) (sum / pixels.length);
        FloatBuffer mask = FloatBuffer.allocate(pixels.length);
        int[] foreground = options.foregroundBitmap ? new int[pixels.length] : null;
        for (int i = 0; i < pixels.length; i++) {
            float difference = Math.abs(luma[i] - mean);
            float confidence = Math.min(1f, difference * 2f);
            mask.put(i, confidence);
            if (foreground != null && difference > 0.25f) {
                foreground[i] = pixels[i];
            }
        }
        Bitmap foregroundBitmap = null;
        if (foreground != null) {
            foregroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            foregroundBitmap.setPixels(foreground, 0, width, 0, 0, width, height);
        }
        return new SubjectSegmentationResult(options.foregroundConfidenceMask ? mask : null, foregroundBitmap);
    }

    @Override
    public synchronized void close() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }
}
