/*
 * Stand-in, under the name the app imports, for ML Kit's base of its vision clients
 * (com.google.mlkit.vision.common.internal.MobileVisionBase, not served by the registry): a client
 * that is closed when no longer needed. The image labeler stand-in
 * (app.vision.impl.SceneLabelerImpl) extends it.
 */
package labelingbase;

import java.io.Closeable;

public abstract class ImageLabelerClient implements Closeable {
    @Override
    public abstract void close();
}
