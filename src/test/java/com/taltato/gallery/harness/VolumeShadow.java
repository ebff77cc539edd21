package com.taltato.gallery.harness;

import android.os.Environment;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shadow of Environment for the tests and the run (named in robolectric.properties), Robolectric's
 * own with the external storage root where the public directories are, as on a device. Robolectric
 * creates the app before GalleryHarness.setUp sets the volume, and its defaults put the root and
 * DCIM in different folders, so the folders' relative paths the app works out at creation (DCIM,
 * the camera set's DCIM/Camera) were absolute temp paths and the camera set stayed empty.
 */
@Implements(Environment.class)
public class VolumeShadow extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStorageDirectory() {
        // The root is the parent of the public directories, so paths relative to it come out as
        // DCIM and DCIM/Camera, as on a device.
        return ShadowEnvironment.getExternalStoragePublicDirectory("");
    }
}
