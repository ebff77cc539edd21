/*
 * Scores a face as the sum of three parts. The first is 0.4 times its quality, or 0 if the quality
 * is infinite or NaN. The second is 0.3 times the larger side of its bounds over 0.5, capped at 1.
 * The third is 0.3 times how near the bounds' center lies to (0.5, 0.5).
 */
package app.util;

import android.graphics.RectF;

import app.media2.FaceInfo2;

public abstract class FocusScoreCalculator {

    public static final float computeFocusScore(FaceInfo2 faceInfo2) {
        float f = faceInfo2.quality;
        float f2 = (Float.isInfinite(f) || Float.isNaN(f)) ? 0.0f : f * 0.4f;
        RectF rectF = faceInfo2.bounds;
        float width = Math.max(rectF.width(), rectF.height());
        float fMin = 0.3f * (Math.min(0.5f, width) / 0.5f) + f2;
        float score = (float) Math.hypot(rectF.centerX() - 0.5f, rectF.centerY() - 0.5f);
        // Centered bounds give 1 here, and a center at (0, 0) gives 0; the clamp keeps farther
        // centers at 0.
        float score2 = 1.0f - (score / ((float) Math.hypot(0.5f, 0.5f)));
        return fMin + (0.3f * (score2 < 0.0f ? 0.0f : score2 > 1.0f ? 1.0f : score2));
    }
}
