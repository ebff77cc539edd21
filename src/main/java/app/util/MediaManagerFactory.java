/*
 * Builds a MediaManagerImpl and calls initialize with the application before returning it, so
 * callers receive an initialized manager.
 */
package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaManagerImpl;

public abstract class MediaManagerFactory {
    // 静态工厂方法，既创建实例，也承载构造逻辑
    public static MediaManagerImpl create(GalleryApplication app) {
        MediaManagerImpl manager = new MediaManagerImpl();

        manager.initialize(app);

        return manager;
    }
}
