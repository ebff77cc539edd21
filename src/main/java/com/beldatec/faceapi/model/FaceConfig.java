package com.beldatec.faceapi.model;

/**
 * Face library configuration flags. A detector's config is the OR of one image-resize flag and
 * one key-point-count flag, so the two enums use separate bits.
 */
public final class FaceConfig {
    private FaceConfig() {
    }

    /** Longest image side the detector scales input to. */
    public enum FaceImageResize {
        DEFAULT_CONFIG(0),
        RESIZE_320W(0x1),
        RESIZE_1080W(0x2);

        private final int value;

        FaceImageResize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Number of facial key points the detector reports. */
    public enum FaceKeyPointCount {
        POINT_COUNT_106(0x100);

        private final int value;

        FaceKeyPointCount(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
