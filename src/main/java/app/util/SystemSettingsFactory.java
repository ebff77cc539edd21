package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.SystemSettingsManagerImpl;

public abstract class SystemSettingsFactory {
    // Creates the application's system settings manager.
    public static SystemSettingsManagerImpl create(GalleryApplication app) {
        SystemSettingsManagerImpl manager = new SystemSettingsManagerImpl();

        // Initialization runs before the manager is returned, so callers never see it
        // uninitialized.
        manager.initialize(app);

        return manager;
    }
}
