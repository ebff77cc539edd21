/*
 * Stand-in for ML Kit's com.google.mlkit.vision.label.defaults.ImageLabelerOptions (not served by
 * the registry).
 */
package labeleroptions;

import java.util.concurrent.Executor;

public final class LabelerOptions {
    public final float confidenceThreshold;
    public final Executor executor;

    public LabelerOptions(LabelerOptionsBuilder builder) {
        this.confidenceThreshold = builder.confidenceThreshold;
        this.executor = builder.executor;
    }
}
