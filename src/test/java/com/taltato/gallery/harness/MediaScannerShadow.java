package com.taltato.gallery.harness;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import stubs.mediastore.MediaStoreProvider;

/**
 * Shadow of MediaScannerConnection for the tests and the run (named in robolectric.properties):
 * Robolectric's own scanFile never calls back; this one has the media-store stand-in index (or
 * drop) each path, as the system's scanner does, then calls the listener with the item's URI.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        // Each path is indexed in the order given, and the listener hears of each one right after
        // its own scan, not once at the end.
        for (String path : paths) {
            Uri uri = MediaStoreProvider.scanFile(path);
            // A null listener is allowed; the paths are still indexed.
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
