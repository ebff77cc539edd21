/*
 * Holds what the native classify calls return: an array of labels, each with an id, name and
 * score, plus VideoInfo with rate, duration, width and height. The toString methods format them
 * for logging.
 */
package com.beldatec.classifier.model;

import java.util.Arrays;

public class ClassifierResult {
    public ClassifierLabel[] labels;
    public VideoInfo videoInfo;

    public static class ClassifierLabel {
        public int id;
        public String name;
        public float score;

        @Override
        public String toString() {
            return "ClassifierResult[ id: " + id + " name: " + name + " score: " + score;
        }
    }

    public static class VideoInfo {
        public float rate;
        public float duration;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "VideoInfo{" +
                    "rate=" + rate +
                    ", duration=" + duration +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null labels array, and string concatenation does the
        // same for a null videoInfo.
        return "ClassifierResult{" +
                "labels=" + Arrays.toString(labels) +
                ", videoInfo=" + videoInfo +
                '}';
    }
}
