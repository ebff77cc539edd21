/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions (not
 * served by the registry): which outputs the subject segmenter gives (the foreground confidence
 * mask and the foreground bitmap).
 */
package com.google.mlkit.vision.segmentation.subject;

public final class SubjectSegmenterOptions {
    public final boolean foregroundConfidenceMask;
    public final boolean foregroundBitmap;

    SubjectSegmenterOptions(Builder builder) {
        this.foregroundConfidenceMask = builder.foregroundConfidenceMask;
        this.foregroundBitmap = builder.foregroundBitmap;
    }

    public static final class Builder {
        boolean foregroundConfidenceMask;
        boolean foregroundBitmap;

        public Builder enableForegroundConfidenceMask() {
            this.foregroundConfidenceMask = true;
            return this;
        }

        public Builder enableForegroundBitmap() {
            this.foregroundBitmap = true;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(this);
        }
    }
}
