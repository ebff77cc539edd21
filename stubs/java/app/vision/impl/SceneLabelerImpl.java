/*
 * Stand-in for ML Kit's image labeler (com.google.mlkit.vision.label.ImageLabeler behind
 * ImageLabeling.getClient; not served by the registry), under the name the app imports. It labels an image from its colours in the
 * simplest way: every sampled pixel falls into one colour class (dark, bright, grey, red, yellow,
 * green, blue, purple), each class stands for one label of ML Kit's base label map (its text and
 * index there), and a class's share of the pixels is its confidence. The labels whose confidence
 * reaches the options' threshold are the answer, most confident first.
 */
package app.vision.impl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.labeling.DetectedLabel;
import app.vision.SceneLabeler;
import labelingbase.ImageLabelerClient;
import labeleroptions.LabelerOptions;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public final class SceneLabelerImpl extends ImageLabelerClient implements SceneLabeler {
    /** Label text and index in ML Kit's base label map, by colour class. */
    static final String[] LABEL_TEXTS = {"Space", "Ice", "Monochrome", "Fire", "Sand", "Plant", "Sky", "Flower"};
    static final int[] LABEL_INDEXES = {295, 224, 91, 153, 333, 266, 54, 362};
    static final int DARK = 0, BRIGHT = 1, GREY = 2, RED = 3, YELLOW = 4, GREEN = 5, BLUE = 6, PURPLE = 7;
    private static final int MAX_SAMPLES_PER_SIDE = 64;

    private final LabelerOptions options;
    private ExecutorService ownExecutor;
    private boolean closed;

    public SceneLabelerImpl(LabelerOptions options) {
        this.options = options;
    }

    @Override
    public Task<List> process(InputImage image) {
        Task<List> task = new Task<>();
        Executor executor = executor();
        if (executor == null) {
            task.setException(new IllegalStateException("Labeler has been closed."));
            return task;
        }
        executor.execute(() -> {
            try {
                task.setResult(label(image.bitmap, this.options.confidenceThreshold));
            } catch (RuntimeException e) {
                task.setException(e);
            }
        });
        return task;
    }

    private synchronized Executor executor() {
        if (this.closed) {
            return null;
        }
        if (this.options.executor != null) {
            return this.options.executor;
        }
        if (this.ownExecutor == null) {
            this.ownExecutor = Executors.newSingleThreadExecutor();
        }
        return this.ownExecutor;
    }

    /** The labels of the bitmap whose share of pixels reaches the threshold. */
    public static List<DetectedLabel> label(Bitmap bitmap, float threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / MAX_SAMPLES_PER_SIDE);
        int stepY = Math.max(1, height / MAX_SAMPLES_PER_SIDE);
        int[] counts = new int[LABEL_TEXTS.length];
        int total = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                counts[colourClass(bitmap.getPixel(x, y))]++;
                total++;
            }
        }
        ArrayList<DetectedLabel> labels = new ArrayList<>();
        if (total == 0) {
            return labels;
        }
        for (int i = 0; i < counts.length; i++) {
            float confidence = counts[i] / (float) total;
            if (counts[i] > 0 && confidence >= threshold) {
                labels.add(new DetectedLabel(LABEL_TEXTS[i], confidence, LABEL_INDEXES[i]));
            }
        }
        labels.sort((a, b) -> Float.compare(b.confidence, a.confidence));
        return labels;
    }

    static int colourClass(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        if (max < 48) {
            return DARK;
        }
        float saturation = (max - min) / (float) max;
        if (saturation < 0.2f) {
            return max > 208 ? BRIGHT : GREY;
        }
        float hue;
        if (max == r) {
            hue = 60f * (((g - b) / (float) (max - min)) % 6f);
        } else if (max == g) {
            hue = 60f * (((b - r) / (float) (max - min)) + 2f);
        } else {
            hue = 60f * (((r - g) / (float) (max - min)) + 4f);
        }
        if (hue < 0f) {
            hue += 360f;
        }
        if (hue < 20f || hue >= 335f) {
            return RED;
        }
        if (hue < 70f) {
            return YELLOW;
        }
        if (hue < 165f) {
            return GREEN;
        }
        if (hue < 260f) {
            return BLUE;
        }
        return PURPLE;
    }

    @Override
    public synchronized void close() {
        this.closed = true;
        if (this.ownExecutor != null) {
            this.ownExecutor.shutdown();
            this.ownExecutor = null;
        }
    }
}
