package app.gallery.filter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import app.media2.DecodedBitmap;
import app.media2.SegmentationProcessor;
import app.task.CancellationToken;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;

import kotlin.Triple;
import kotlin.jvm.functions.Function0;

/**
 * Work run on the segmentation processor's executor; kind 10 lifts the subject touched in a
 * bitmap: parts are (media key, bitmap, touched point in bitmap pixels). The result is the
 * foreground cut to the bounds of its visible pixels, with its position in the bitmap and the
 * bitmap's size, or null when the touched pixel is not part of the foreground.
 */
public final class ProcessingAction implements Function0 {
    public final int kind;
    public final SegmentationProcessor processor;
    public final Triple parts;
    public final CancellationToken cancellationToken;

    public ProcessingAction(SegmentationProcessor processor, Triple parts, CancellationToken cancellationToken, int kind) {
        this.kind = kind;
        this.processor = processor;
        this.parts = parts;
        this.cancellationToken = cancellationToken;
    }

    @Override
    public final Object invoke() {
        this.cancellationToken.throwIfCancelled();
        Bitmap bitmap = (Bitmap) this.parts.getSecond();
        Point point = (Point) this.parts.getThird();
        SubjectSegmenter segmenter = this.processor.segmenter;
        if (segmenter == null) {
            throw new IllegalStateException("Processor has been released.");
        }
        SubjectSegmentationResult result;
        try {
            result = Tasks.await(segmenter.process(InputImage.fromBitmap(bitmap, 0)));
        } catch (Exception e) {
            throw new RuntimeException("Failed to segment image.", e);
        }
        this.cancellationToken.throwIfCancelled();
        Bitmap foreground = result.getForegroundBitmap();
        if (foreground == null || point.x < 0 || point.y < 0
                || point.x >= foreground.getWidth() || point.y >= foreground.getHeight()
                || (foreground.getPixel(point.x, point.y) >>> 24) == 0) {
            return null;
        }
        int width = foreground.getWidth();
        int height = foreground.getHeight();
        int[] pixels = new int[width * height];
        foreground.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        Bitmap subject = Bitmap.createBitmap(foreground, left, top, right - left + 1, bottom - top + 1);
        return new DecodedBitmap(new Size(bitmap.getWidth(), bitmap.getHeight()), new Point(left, top), subject);
    }
}
