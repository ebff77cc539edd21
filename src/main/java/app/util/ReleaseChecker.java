package app.util;

import android.content.pm.ApplicationInfo;

import com.taltato.gallery.GalleryApplication;

/** Tells release builds of the app from debuggable ones. */
public abstract class ReleaseChecker {

    /**
     * Whether the running app is a release build: its package is not marked debuggable. Before the
     * application exists nothing is known, and the build counts as a release.
     */
    public static boolean isReleaseBuild() {
        GalleryApplication application = AppInstanceHelper.getApplicationOrNull();
        if (application == null) {
            // With no application yet, anything gated on a debug build stays off.
            return true;
        }
        // Only the FLAG_DEBUGGABLE bit is tested; other flags do not matter.
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
