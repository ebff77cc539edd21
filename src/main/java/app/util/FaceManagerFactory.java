package app.util;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.BeldatecFaceManager;

/**
 * Static methods only. Both delegate to FaceFeatureGate, so the gate decides support and
 * construction.
 */
public abstract class FaceManagerFactory {
    // Whether the device supports face detection (its feature flags decide).
    public static boolean isSupported(GalleryApplication app) {
        return FaceFeatureGate.isFaceSupported(app);
    }

    // Creates the application's face manager, initialized with the application.
    public static BeldatecFaceManager create(GalleryApplication app) {
        return FaceFeatureGate.createFaceManager(app);
    }
}
