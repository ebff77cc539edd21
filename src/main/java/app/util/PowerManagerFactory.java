package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.PowerManagerImpl;

public abstract class PowerManagerFactory {
    // Creates the application's power manager (device charging, battery and screen states).
    public static PowerManagerImpl create(GalleryApplication app) {
        // Each call builds a new manager, so two calls give two separate instances.
        PowerManagerImpl manager = new PowerManagerImpl();

        // Initialization runs before the manager is returned, so callers never see it
        // uninitialized.
        manager.initialize(app);

        return manager;
    }
}
