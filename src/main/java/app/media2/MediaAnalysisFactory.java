/*
 * Creates a MediaAnalysisManagerImpl and initializes it with the application before returning it,
 * so callers receive it ready.
 */
package app.media2;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;

public final class MediaAnalysisFactory {
    public static MediaAnalysisManagerImpl create(GalleryApplication app) {
        MediaAnalysisManagerImpl manager = new MediaAnalysisManagerImpl();
        manager.initialize(app);
        return manager;
    }
}
