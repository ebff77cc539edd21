/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.subject.SubjectSegmentation (not
 * served by the registry): gives a subject segmenter for the options.
 */
package com.google.mlkit.vision.segmentation.subject;

public final class SubjectSegmentation {
    private SubjectSegmentation() {
    }

    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }
}
