package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.ThumbnailManagerImpl;

public abstract class ThumbnailManagerFactory {
    // Creates the application's thumbnail manager.
    public static ThumbnailManagerImpl create(GalleryApplication app) {
        ThumbnailManagerImpl manager = new ThumbnailManagerImpl();

        // Initialization runs before the manager is returned, so callers never see it
        // uninitialized.
        manager.initialize(app);

        return manager;
    }
}
