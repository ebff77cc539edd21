/*
 * Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabel (not served by the registry): one
 * label found in an image, with its text, its index in the labeler's label map and its confidence.
 */
package app.labeling;

public final class DetectedLabel {
    public final String text;
    public final float confidence;
    public final int index;

    public DetectedLabel(String text, float confidence, int index) {
        this.text = text;
        this.confidence = confidence;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "DetectedLabel{" + text + " #" + index + ", " + confidence + "}";
    }
}
