package app.naming;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.net.NetworkManagerImpl;

/**
 * Names and paths of media files and albums.
 *
 * Relative directory paths are kept in two forms: the plain form used by media sets and bucket
 * names ("DCIM/Camera", no separator at either end) and the media store's relative_path form
 * ("DCIM/Camera/", one separator at the end), which is also the form that prefix checks use so
 * that "DCIM" does not match "DCIMX".
 */
public final class NameGenerator {

    /** Characters that may not appear in a file or directory name. */
    private static final String ILLEGAL_NAME_CHARS = "/\\:*?\"<>|";

    /** Longest file or directory name, in characters. */
    private static final int MAX_NAME_LENGTH = 255;

    /**
     * Only static helpers; there are no instances.
     */
    private NameGenerator() {
    }

    // ---------------------------------------------------------------------------------------------
    // Relative directory paths

    /** Drops every separator at the start and at the end of the path. */
    private static String trimSeparators(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        // A path made only of separators, such as "///", gives "". This loop stops at start, so
        // the two indexes never cross.
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    /**
     * The media store's relative_path form of a directory: "DCIM/Camera" and "DCIM/Camera/" both
     * give "DCIM/Camera/"; the root gives "/".
     */
    public static String normalizeRelativePath(String path) {
        String trimmed = trimSeparators(path);
        // An empty or all-separator path gives "/" rather than a name followed by a separator.
        return trimmed.isEmpty() ? "/" : trimmed + '/';
    }

    /** Same as {@link #normalizeRelativePath(String)}: the directory with its closing separator. */
    public static String toFullPath(String path) {
        return normalizeRelativePath(path);
    }

    /** Same as {@link #normalizeRelativePath(String)}, for a volume's directory. */
    public static String generate(String path) {
        return normalizeRelativePath(path);
    }

    /** Same as {@link #normalizeRelativePath(String)}, for a bucket or target directory. */
    public static String generateName(String path) {
        return normalizeRelativePath(path);
    }

    /** Same as {@link #normalizeRelativePath(String)}, for an album's directory prefix. */
    public static String normalize(String path) {
        return normalizeRelativePath(path);
    }

    /** The plain form of a relative directory: "/DCIM/Camera/" gives "DCIM/Camera". */
    public static String normalizeDirectory(String path) {
        return trimSeparators(path);
    }

    /**
     * Whether the path names a directory below the storage root: at least one name, each of them
     * a valid name (see {@link #isValidName(CharSequence)}). Separators at either end are allowed.
     */
    public static boolean isValidDirectory(String path) {
        String trimmed = trimSeparators(path);
        if (trimmed.isEmpty()) {
            return false;
        }
        // The limit of -1 keeps empty segments, so a doubled separator ("DCIM//Camera") yields an
        // empty name, which isValidName rejects.
        for (String segment : trimmed.split("/", -1)) {
            if (!isValidName(segment)) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #isValidDirectory(String)}. */
    public static boolean isValidDirectoryPath(String path) {
        return isValidDirectory(path);
    }

    /**
     * The path of {@code path} relative to the directory {@code root}, in the plain form:
     * ("/storage/emulated/0", "/storage/emulated/0/DCIM") gives "DCIM". A path outside the root
     * keeps its plain form; the root itself gives "".
     */
    public static String joinPath(String root, String path) {
        String plainRoot = trimSeparators(root);
        String plainPath = trimSeparators(path);
        // With an empty root, every path counts as below it and comes back in plain form.
        if (plainRoot.isEmpty()) {
            return plainPath;
        }
        if (plainPath.equals(plainRoot)) {
            return "";
        }
        // Matching on root plus separator keeps ("DCIM", "DCIMX/a") from giving "X/a"; that pair
        // gives "DCIMX/a".
        if (plainPath.startsWith(plainRoot + '/')) {
            return plainPath.substring(plainRoot.length() + 1);
        }
        return plainPath;
    }

    /** Same as {@link #joinPath(String, String)}. */
    public static String combinePath(String root, String path) {
        return joinPath(root, path);
    }

    // ---------------------------------------------------------------------------------------------
    // File names

    /**
     * The last name of a path: "DCIM/Camera/IMG_1.jpg" gives "IMG_1.jpg", or "IMG_1" without its
     * extension. A name whose only dot is its first character has no extension.
     */
    public static String generate(String path, boolean withExtension) {
        String plain = trimSeparators(path);
        // With no separator, lastIndexOf gives -1, so the whole plain path is the name.
        String name = plain.substring(plain.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            // Requiring dot > 0 keeps ".nomedia" whole. Only the last dot counts: "a.tar.gz" gives
            // "a.tar".
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /** Same as {@link #generate(String, boolean)}. */
    public static String generateName(String path, boolean withExtension) {
        return generate(path, withExtension);
    }

    /** Same as {@link #generate(String, boolean)}. */
    public static String resolve(String path, boolean withExtension) {
        return generate(path, withExtension);
    }

    /** Same as {@link #generate(String, boolean)}. */
    public static String normalizePath(String path, boolean withExtension) {
        return generate(path, withExtension);
    }

    /** The name a directory shows: its last name, dots kept. */
    public static String toDisplayName(String path, boolean withExtension) {
        return generate(path, withExtension);
    }

    /**
     * A new file name without extension, made of the current time to the millisecond, such as
     * "IMG_20240131_235959_123". Names of calls in the same millisecond are the same.
     */
    public static String generate() {
        // A new formatter on each call, because SimpleDateFormat instances must not be shared
        // across threads. Locale.US keeps the digits ASCII in every user locale; the device time
        // zone applies.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** Same as {@link #generate()}. */
    public static String generateFileName() {
        return generate();
    }

    /**
     * Whether the text can name a new album or file in a directory: not blank, at most 255
     * characters, not "." or "..", without separators or other characters that file systems
     * refuse, and without control characters.
     */
    public static boolean isValidName(CharSequence text) {
        String name = text.toString();
        // trim drops every character up to a space, so names made only of spaces or control
        // characters are rejected. The limit counts UTF-16 chars, not bytes.
        if (name.trim().isEmpty() || name.length() > MAX_NAME_LENGTH) {
            return false;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Rejects control characters below 0x20, DEL and the characters in ILLEGAL_NAME_CHARS.
            if (c < 0x20 || c == 0x7f || ILLEGAL_NAME_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text without the characters that a name may not hold (see
     * {@link #isValidName(CharSequence)}), cut to 255 characters. With {@code strict}, used on
     * finished text rather than live input, white space and dots are also dropped from both ends,
     * so a name never starts or ends with them.
     */
    public static CharSequence filterFileName(CharSequence text, boolean strict) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Keeps exactly the characters that isValidName accepts; the two tests must stay
            // alike.
            if (c >= 0x20 && c != 0x7f && ILLEGAL_NAME_CHARS.indexOf(c) < 0) {
                builder.append(c);
            }
        }
        if (strict) {
            int start = 0;
            int end = builder.length();
            while (start < end && (Character.isWhitespace(builder.charAt(start)) || builder.charAt(start) == '.')) {
                start++;
            }
            while (end > start && (Character.isWhitespace(builder.charAt(end - 1)) || builder.charAt(end - 1) == '.')) {
                end--;
            }
            // The end is cut before the start is deleted, so end is still a valid index when it is
            // used.
            builder.setLength(end);
            builder.delete(0, start);
        }
        // The 255 limit counts the characters kept after filtering and trimming.
        if (builder.length() > MAX_NAME_LENGTH) {
            builder.setLength(MAX_NAME_LENGTH);
        }
        return builder.toString();
    }

    /** Same as {@link #filterFileName(CharSequence, boolean)}. */
    public static CharSequence sanitizeFileName(CharSequence text, boolean strict) {
        return filterFileName(text, strict);
    }

    // ---------------------------------------------------------------------------------------------
    // MIME types

    /** Whether the MIME type is JPEG ("image/jpeg", or the older "image/jpg"). */
    public static boolean isJpeg(String mimeType) {
        return "image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType);
    }

    /** Whether the gallery shows media of this MIME type: any image or video type. */
    public static boolean isSupportedType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.ROOT);
        // The length test rejects a bare "image/" or "video/" (6 characters) that has no subtype.
        return (type.startsWith("image/") || type.startsWith("video/")) && type.length() > 6;
    }

    /**
     * Whether the MIME type tells nothing about the content: missing, without a subtype, a
     * wildcard subtype or plain binary data.
     */
    public static boolean isUnknownMime(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return true;
        }
        int slash = mimeType.indexOf('/');
        // slash <= 0 covers both a missing slash (-1) and an empty type ("/png"); a slash in last
        // place means an empty subtype.
        if (slash <= 0 || slash == mimeType.length() - 1) {
            return true;
        }
        String subtype = mimeType.substring(slash + 1);
        return subtype.equals("*") || mimeType.equalsIgnoreCase("application/octet-stream");
    }

    // ---------------------------------------------------------------------------------------------
    // Texts

    /** A byte count for logs and details: "512 B", "1.5 KB", "12.3 MB", "2.0 GB". */
    public static String formatSize(long bytes) {
        // Both bounds are checked, so small negative counts also stay in bytes.
        if (bytes < 1024L && bytes > -1024L) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024.0;
            unit++;
        } while ((value >= 1024.0 || value <= -1024.0) && unit < units.length - 1);
        // Locale.US keeps the decimal point a dot in every user locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A date and time in the user's locale, such as "Jan 31, 2024, 11:59 PM". */
    public static String format(long timeMillis) {
        // Uses the default locale and time zone at the time of the call.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timeMillis));
    }

    // ---------------------------------------------------------------------------------------------
    // Components

    /** The application's network manager, initialized with the application. */
    public static NetworkManagerImpl createNetworkManager(GalleryApplication application) {
        // Each call makes a new manager and initializes it before returning it.
        NetworkManagerImpl manager = new NetworkManagerImpl();
        manager.initialize(application);
        return manager;
    }
}
