package paths;

/**
 * Path helpers for media directories.
 */
public final class PathUtils {
    /** The path as a directory prefix: with exactly one trailing slash, so "a/b" and "a/b/" give "a/b/". */
    public static String toDirectoryPrefix(String path) {
        // A null path throws NullPointerException.
        return path.endsWith("/") ? path : path + "/";
    }
}
