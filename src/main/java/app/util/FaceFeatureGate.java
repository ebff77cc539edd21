/*
 * Decides from three feature flags whether face features are on, and builds an initialized face
 * manager for the application.
 */
package app.util;

import device.feature.FeatureFlags;
import app.protobuf.Preconditions;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.BeldatecFaceManager;

public abstract class FaceFeatureGate {
    public static BeldatecFaceManager createFaceManager(final GalleryApplication galleryApplication) {
        final BeldatecFaceManager beldatecFaceManager = new BeldatecFaceManager(0);
        beldatecFaceManager.initialize(galleryApplication);
        return beldatecFaceManager;
    }
    
    public static boolean hasAnyFaceFlag() {
        try {
            // True when any one of the three flags is enabled; any Throwable from the flag lookup
            // counts as all flags off.
            return FeatureFlags.isEnabled("NTF_ASTEROIDS") || FeatureFlags.isEnabled("NTF_GALAGA") || FeatureFlags.isEnabled("NTF_PJ_ME");
        }
        catch (final Throwable t) {
            return false;
        }
    }
    
    public static boolean isFaceSupported(final GalleryApplication galleryApplication) {
        // The application is only null-checked; the answer depends on the flags alone.
        Preconditions.checkNotNullParameter(galleryApplication, "application");
        return hasAnyFaceFlag();
    }
}
