/*
 * Stand-in for ML Kit's com.google.mlkit.vision.label.defaults.ImageLabelerOptions.Builder (not
 * served by the registry): the confidence threshold (0.5 by default) and the executor labeling
 * runs on.
 */
package labeleroptions;

import java.util.concurrent.Executor;

public final class LabelerOptionsBuilder {
    public float confidenceThreshold = 0.5f;
    public Executor executor;

    public LabelerOptionsBuilder setConfidenceThreshold(float threshold) {
        if (threshold < 0f || threshold > 1f) {
            throw new IllegalArgumentException("Threshold value must be between 0 and 1");
        }
        this.confidenceThreshold = threshold;
        return this;
    }

    public LabelerOptionsBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public LabelerOptions build() {
        return new LabelerOptions(this);
    }
}
