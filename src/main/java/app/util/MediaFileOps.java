/*
 * Creates directories and renames files for MediaStoreMediaSource. It first works through
 * java.io.File and, when that fails, calls the source's content provider at PROXY_URI with method
 * "mkdirs" or "rename". Paths travel in a Bundle under input_file_path and output_file_path, and
 * the answer is read from the boolean "result". A null reply or any Throwable from the call yields
 * false.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;

import app.collection.TaskUtils;

public abstract class MediaFileOps {
    /**
     * An existing non-directory is a caller error and throws IllegalArgumentException rather than
     * returning false. An existing directory counts as success without contacting the provider.
     */
    public static final boolean makeDirs(MediaStoreMediaSource source, final File file, final String path) {
        if (file.exists()) {
            if (!file.isDirectory()) {
                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "mkdirs, '" + path + "' is not a directory");
                throw new IllegalArgumentException("'" + path + "' is not a directory.");
            }

            return true;
        }

        if (file.mkdirs()) {
            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "mkdirs, directory '" + path + "' created");
            return true;
        }

        // The provider fallback is reached only after File.mkdirs returns false; Log priorities 3,
        // 5 and 6 are Android's DEBUG, WARN and ERROR.
        Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"), "mkdirs, can not create directory, file: " + file.getAbsolutePath());

        // Fall back to creating the directory through the content provider.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("input_file_path", file.getAbsolutePath());
            Bundle res = source.requireApplication().getContentResolver().call(MediaStoreMediaSource.PROXY_URI, "mkdirs", null, bundle);
            if (res != null) {
                return res.getBoolean("result");
            }
            return false;
        } catch (Throwable th) {
            Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "mkdirs, failed to call", th);
            return false;
        }
    }

    public static final boolean renameFile(MediaStoreMediaSource source, final File file, final File destFile) {
        // Unwritable sources go through the provider. Writable ones use File.renameTo, whose false
        // result is passed through unchanged.
        if (!file.canWrite()) {
            Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameFile, can not write file, file: " + file.getAbsolutePath());

            // Fall back to renaming the file through the content provider.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("input_file_path", file.getAbsolutePath());
                bundle.putString("output_file_path", destFile.getAbsolutePath());
                Bundle bundle2 = source.requireApplication().getContentResolver().call(MediaStoreMediaSource.PROXY_URI, "rename", null, bundle);
                if (bundle2 != null) {
                    return bundle2.getBoolean("result");
                }
                return false;
            } catch (Throwable e) {
                Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "renameFile, failed to call", e);
                return false;
            }
        }
        return file.renameTo(destFile);
    }
}
