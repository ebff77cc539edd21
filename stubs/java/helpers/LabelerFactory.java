/*
 * Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabeling (not served by the registry):
 * gives an image labeler for the options.
 */
package helpers;

import app.vision.SceneLabeler;
import app.vision.impl.SceneLabelerImpl;
import labeleroptions.LabelerOptions;

public final class LabelerFactory {
    private LabelerFactory() {
    }

    public static SceneLabeler getClient(LabelerOptions options) {
        return new SceneLabelerImpl(options);
    }
}
