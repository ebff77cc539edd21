/*
 * Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabeler (not served by the registry),
 * under the name the app imports: an image labeling client; app.vision.impl.SceneLabelerImpl says
 * what it answers. It is an optional-module API, as ML Kit's clients are.
 */
package app.vision;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface SceneLabeler extends OptionalModuleApi, Closeable {
    /** The labels (app.labeling.DetectedLabel) of the image, most confident first. */
    Task<List> process(InputImage image);

    @Override
    void close();
}
