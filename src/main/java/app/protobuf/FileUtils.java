package app.protobuf;

import java.io.File;

/**
 * Small file helpers for the caches and stores.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean delete(File file) {
        // delete returns false for a missing file, so the exists check counts a file that is
        // already gone as deleted.
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /**
     * Returns the directory path with a trailing separator, ready for a file name to be appended:
     * "/v" and "/v/" both give "/v/".
     */
    public static String getFileName(String directory) {
        // An empty directory gives just the separator, such as "/".
        if (directory.length() > 0 && directory.charAt(directory.length() - 1) == File.separatorChar) {
            return directory;
        }
        return directory + File.separatorChar;
    }
}
