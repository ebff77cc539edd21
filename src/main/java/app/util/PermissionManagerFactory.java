/*
 * Builds a new permission manager on each call and initializes it with the application before
 * handing it to the caller.
 */
package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.PermissionManagerImpl;

public abstract class PermissionManagerFactory {
    // Creates the application's permission manager.
    public static PermissionManagerImpl create(GalleryApplication app) {
        PermissionManagerImpl manager = new PermissionManagerImpl();

        manager.initialize(app);

        return manager;
    }
}
