/*
 * Combines detection score, yaw, pitch, the face-to-image size ratio, faceSize and a blur value
 * into one weighted quality number. The second overload adds a brightness term and lowers the
 * score and pose weights to make room for it. The weights in each overload sum to 1.0, but no
 * input or result is clamped.
 */
package com.beldatec.faceapi.evaluate;

import com.beldatec.faceapi.model.FaceInfo;

/**
 * 图片质量评估
 * <p>
 */

public class FaceEvaluation {
    private static final String TAG = "FaceEvaluation";
    private final static boolean DEBUG = true;

    /**
     * @param faceInfo
     * @param imgWidth
     * @param imgHeight
     * @param faceSize      faceSize >= 1
     * @param faceBlurValue
     * @return 质量评估值
     */
    public static float getFaceQuality(FaceInfo faceInfo, int imgWidth, int imgHeight, int faceSize, float faceBlurValue) {
        float sizeScore = 0.0f;
        final int faceWidth = faceInfo.faceRect.width();
        final int faceHeight = faceInfo.faceRect.height();
        // The larger of the width and height ratios is used. A 200x150 face in a 640x480 image
        // gives 0.3125 both ways, so sizeScore is (0.3125 - 0.08) * 4 ≈ 0.93. The slope of 4 makes
        // sizeScore reach exactly 1.0 at 0.33, so the three branches join without a jump.
        final float scale = Math.max(faceWidth / (float) imgWidth, faceHeight / (float) imgHeight);
        if (scale > 0.33f) {
            sizeScore = 1.0f;
        } else if (scale < 0.08f) {
            sizeScore = 0.0f;
        } else {
            sizeScore = (scale - 0.08f) * 4.0f;
        }
        // score and pose terms are summed in double precision
        double poseQuality = faceInfo.score * 0.25f;
        // Yaw is in degrees: 0 keeps the full 0.15 and ±90 contributes 0. Taking abs makes left
        // and right turns score the same.
        poseQuality += (1 - Math.abs(Math.sin(faceInfo.yaw * Math.PI / 180))) * 0.15f;
        poseQuality += (1 - Math.abs(Math.sin(faceInfo.pitch * Math.PI / 180))) * 0.15f;
        float quality = (float) poseQuality;
        quality += sizeScore * 0.1f;
        // faceSize 1 adds 0.2 and faceSize 2 adds 0.1. faceSize 0 makes this float division yield
        // Infinity.
        quality += 0.2f / faceSize;
        quality += faceBlurValue * 0.15f;
        return quality;
    }
    /**
     * @param faceInfo
     * @param imgWidth
     * @param imgHeight
     * @param faceSize  faceSize >= 1
     * @param faceBlurValue
     * @param faceBrightValue
     * @return 包含亮度评估的质量值
     */
    public static float getFaceQuality(FaceInfo faceInfo, int imgWidth, int imgHeight, int faceSize, float faceBlurValue, float faceBrightValue) {
        float sizeScore = 0.0f;
        final int faceWidth = faceInfo.faceRect.width();
        final int faceHeight = faceInfo.faceRect.height();
        final float scale = Math.max(faceWidth / (float) imgWidth, faceHeight / (float) imgHeight);
        if (scale > 0.33f) {
            sizeScore = 1.0f;
        } else if (scale < 0.08f) {
            sizeScore = 0.0f;
        } else {
            sizeScore = (scale - 0.08f) * 4.0f;
        }
        // score and pose terms are summed in double precision
        double poseQuality = faceInfo.score * 0.2f;
        poseQuality += (1 - Math.abs(Math.sin(faceInfo.yaw * Math.PI / 180))) * 0.1f;
        poseQuality += (1 - Math.abs(Math.sin(faceInfo.pitch * Math.PI / 180))) * 0.1f;
        float quality = (float) poseQuality;
        quality += sizeScore * 0.1f;
        quality += 0.2f / faceSize;
        quality += faceBlurValue * 0.15f;
        // Brightness is divided by 100 before weighting, so a value of 100 contributes 0.15.
        quality += faceBrightValue / 100 * 0.15f;
        return quality;
    }
}
