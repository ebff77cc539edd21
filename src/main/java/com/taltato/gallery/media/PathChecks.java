package com.taltato.gallery.media;

import android.os.Environment;

import java.io.File;

/**
 * Checks on stored directory paths.
 */
public final class PathChecks {
    private PathChecks() {
    }

    /**
     * Whether the path names a directory that exists. A relative path, such as a media store
     * relative path like "DCIM/Camera/", is taken from the root of the primary external storage.
     */
    public static boolean isExistingDirectory(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(Environment.getExternalStorageDirectory(), path);
        }
        // Returns false both for a missing path and for a regular file. A relative "DCIM/Camera/"
        // is checked as DCIM/Camera under the external storage root.
        return file.isDirectory();
    }
}
