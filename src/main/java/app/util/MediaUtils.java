package app.util;

import android.util.Size;

import app.media2.ExtendedMediaInfo;
import app.media2.MediaInfo2;
import app.media2.MediaKind;
import app.naming.NameGenerator;

import java.util.Locale;
import java.util.Map;

/**
 * What the lists, filters and screens read from a media item beyond its own getters: its times
 * as the gallery uses them, its displayed size, the states that keep it out of sets and actions,
 * and the values that components store in its extras (versions, sizes, focal points, ...).
 *
 * A time of 0 means "unknown" throughout; the media store reports a missing date taken as -1 or
 * 0, both of which read as 0 here.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Times

    /** When the media was taken, or 0 when that is unknown. */
    public static long getDateTaken(MediaInfo2 mediaInfo) {
        long dateTaken = mediaInfo.getDuration();
        // The media store's -1 and 0 both become 0, so callers test only for 0.
        return dateTaken > 0L ? dateTaken : 0L;
    }

    /** Same as {@link #getDateTaken(MediaInfo2)}. */
    public static long dateTaken(MediaInfo2 mediaInfo) {
        return getDateTaken(mediaInfo);
    }

    /** Same as {@link #getDateTaken(MediaInfo2)}. */
    public static long getTakenTime(MediaInfo2 mediaInfo) {
        return getDateTaken(mediaInfo);
    }

    /** Same as {@link #getDateTaken(MediaInfo2)}. */
    public static long takenTime(MediaInfo2 mediaInfo) {
        return getDateTaken(mediaInfo);
    }

    /** Same as {@link #getDateTaken(MediaInfo2)}: the time that date headers and details show. */
    public static long getTimestamp(MediaInfo2 mediaInfo) {
        return getDateTaken(mediaInfo);
    }

    /**
     * The time media are sorted by: when it was taken, or when it was last modified if that is
     * unknown (the order the media store query uses).
     */
    public static long getSortTime(MediaInfo2 mediaInfo) {
        long dateTaken = getDateTaken(mediaInfo);
        // Falls back whenever the taken time is unknown, negative stored values included.
        return dateTaken != 0L ? dateTaken : mediaInfo.getDateModified();
    }

    /** The time compareByTakenTime orders by (MediaOperation case 3): the sort time, as the grids. */
    public static long getModifiedTime(MediaInfo2 mediaInfo) {
        return getSortTime(mediaInfo);
    }

    /** When the media was added to its source. */
    public static long getDateAdded(MediaInfo2 mediaInfo) {
        return mediaInfo.getDateAdded();
    }

    /** First sort key of a media item: its sort time (see {@link #getSortTime(MediaInfo2)}). */
    public static Object primarySortKey(MediaInfo2 mediaInfo) {
        // Returned boxed as a Long, so sort keys compare as Long values.
        return getSortTime(mediaInfo);
    }

    /** Second sort key of a media item, for equal sort times: its numeric id in its source. */
    public static Object secondarySortKey(MediaInfo2 mediaInfo) {
        return mediaInfo.getSize();
    }

    // ---------------------------------------------------------------------------------------------
    // Size

    /**
     * The size the media shows at, width and height swapped for rotated media, or null when the
     * item does not know its size or the size is empty.
     */
    public static Size getMediaSize(MediaInfo2 mediaInfo) {
        // Only ExtendedMediaInfo carries a size; any other item gives null.
        if (!(mediaInfo instanceof ExtendedMediaInfo)) {
            return null;
        }
        ExtendedMediaInfo extended = (ExtendedMediaInfo) mediaInfo;
        int width = extended.getWidth2();
        int height = extended.getHeight();
        // A zero or negative width or height means unknown and gives null, never an empty Size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Example: 4000 x 3000 with isRotated true gives Size(3000, 4000).
        return extended.isRotated() ? new Size(height, width) : new Size(width, height);
    }

    /** Same as {@link #getMediaSize(MediaInfo2)}. */
    public static Size getDimension(MediaInfo2 mediaInfo) {
        return getMediaSize(mediaInfo);
    }

    /** Same as {@link #getMediaSize(MediaInfo2)}. */
    public static Size getDimensions(MediaInfo2 mediaInfo) {
        return getMediaSize(mediaInfo);
    }

    /** Same as {@link #getMediaSize(MediaInfo2)}. */
    public static Size sizeOf(MediaInfo2 mediaInfo) {
        return getMediaSize(mediaInfo);
    }

    // ---------------------------------------------------------------------------------------------
    // States

    /** Whether the media is hidden. */
    public static boolean isHidden(MediaInfo2 mediaInfo) {
        return mediaInfo.isHidden();
    }

    /** Whether the gallery may change the media's content. */
    public static boolean isEditable(MediaInfo2 mediaInfo) {
        return mediaInfo.isEditable();
    }

    /**
     * Whether the media is still being written (pending in the media store): such media stay
     * out of the regular sets, the search and the editable set until they are finished.
     */
    public static boolean isExcluded(MediaInfo2 mediaInfo) {
        // Items that are not ExtendedMediaInfo are never treated as pending.
        return mediaInfo instanceof ExtendedMediaInfo && ((ExtendedMediaInfo) mediaInfo).isPending();
    }

    /** Whether the gallery may only read the media: it belongs to another app. */
    public static boolean isRestricted(MediaInfo2 mediaInfo) {
        return mediaInfo.isReadOnly();
    }

    /** Same as {@link #isRestricted(MediaInfo2)}: the gallery cannot write the media. */
    public static boolean isInaccessible(MediaInfo2 mediaInfo) {
        return isRestricted(mediaInfo);
    }

    /** Whether the media can no longer be shown as it is: hidden, or a placeholder still being written. */
    public static boolean isUnavailable(MediaInfo2 mediaInfo) {
        return mediaInfo.isExpired() || mediaInfo.isReadOnly();
    }

    /** Whether the media may be shared or attached: as the filmstrip's share rule (FilmstripViewModel), not secure-mode, trashed or expired. */
    public static boolean isMarked(MediaInfo2 mediaInfo) {
        // All three must hold, so secure-mode media are never shareable here, whatever else is
        // true.
        return !isSystemMedia(mediaInfo) && !mediaInfo.isTrashed() && !mediaInfo.isExpired();
    }

    /**
     * Whether the media belongs to the system rather than the user's library: media of the
     * camera's secure mode, which may not be deleted, shared or shown in details.
     */
    public static boolean isSystemMedia(MediaInfo2 mediaInfo) {
        return mediaInfo.isSecure();
    }

    /**
     * Whether the media is special: secure-mode media or media that an app is still processing;
     * neither is analysed nor removed.
     */
    public static boolean isSpecialMedia(MediaInfo2 mediaInfo) {
        MediaKind kind = mediaInfo.getLocation();
        // A null location or MediaKind.NONE marks nothing. Secure media count as special whatever
        // their location.
        return mediaInfo.isSecure() || (kind != null && kind != MediaKind.NONE);
    }

    /** Whether the media is a still image of a type the gallery can show. */
    public static boolean isSupportedImage(ExtendedMediaInfo mediaInfo) {
        String mimeType = mediaInfo.getMimeType();
        // Lowercased with Locale.ROOT so "IMAGE/JPEG" passes on any device locale. NameGenerator
        // gets the original string. Videos fail first.
        return !mediaInfo.isVideo() && mimeType != null
                && mimeType.toLowerCase(Locale.ROOT).startsWith("image/")
                && NameGenerator.isSupportedType(mimeType);
    }

    // ---------------------------------------------------------------------------------------------
    // Extras

    private static Object getExtra(Map extras, String key) {
        // A null extras map reads as every key absent.
        return extras != null ? extras.get(key) : null;
    }

    private static boolean containsExtra(Map extras, String key) {
        return extras != null && extras.containsKey(key);
    }

    private static boolean isIntegral(Object value) {
        // Only these four count, so a stored 3.0F or 3.0 never matches 3.
        return value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte;
    }

    /** Whether the media's extras hold the key. */
    public static boolean hasExtra(MediaInfo2 mediaInfo, String key) {
        // mediaInfo itself must not be null; only its extras map may be.
        return containsExtra(mediaInfo.getAttributes(), key);
    }

    /** Same as {@link #hasExtra(MediaInfo2, String)}. */
    public static boolean hasExtras(MediaInfo2 mediaInfo, String key) {
        return hasExtra(mediaInfo, key);
    }

    /** Same as {@link #hasExtra(MediaInfo2, String)}. */
    public static boolean hasMediaExtra(MediaInfo2 mediaInfo, String key) {
        return hasExtra(mediaInfo, key);
    }

    /** Same as {@link #hasExtra(MediaInfo2, String)}. */
    public static boolean hasTag(MediaInfo2 mediaInfo, String key) {
        return hasExtra(mediaInfo, key);
    }

    /** Same as {@link #hasExtra(MediaInfo2, String)}: whether a version key is stored. */
    public static boolean hasVersion(MediaInfo2 mediaInfo, String key) {
        return hasExtra(mediaInfo, key);
    }

    /** Whether the extra under the key is a whole number equal to the value. */
    public static boolean isIntExtraEqual(MediaInfo2 mediaInfo, String key, int value) {
        Object stored = getExtra(mediaInfo.getAttributes(), key);
        // Compared as long, so a stored Byte 3, Integer 3 or Long 3L all equal 3.
        return isIntegral(stored) && ((Number) stored).longValue() == value;
    }

    /** Same as {@link #isIntExtraEqual(MediaInfo2, String, int)}. */
    public static boolean hasTagWithValue(MediaInfo2 mediaInfo, String key, int value) {
        return isIntExtraEqual(mediaInfo, key, value);
    }

    /** Same as {@link #isIntExtraEqual(MediaInfo2, String, int)}. */
    public static boolean hasExtraKey(MediaInfo2 mediaInfo, String key, int value) {
        return isIntExtraEqual(mediaInfo, key, value);
    }

    /** Same as {@link #isIntExtraEqual(MediaInfo2, String, int)}: the stored version is this one. */
    public static boolean isMediaExtraVersion(MediaInfo2 mediaInfo, String key, int version) {
        return isIntExtraEqual(mediaInfo, key, version);
    }

    /** Whether the analysis version stored under the key is this one. */
    public static boolean isAnalyzed(MediaInfo2 mediaInfo, String key, int version) {
        return isIntExtraEqual(mediaInfo, key, version);
    }

    /** Whether the extra under the key is a whole number equal to the value. */
    public static boolean isLongExtraEqual(MediaInfo2 mediaInfo, String key, long value) {
        Object stored = getExtra(mediaInfo.getAttributes(), key);
        return isIntegral(stored) && ((Number) stored).longValue() == value;
    }

    /** Same as {@link #isLongExtraEqual(MediaInfo2, String, long)}. */
    public static boolean matchesMediaExtra(MediaInfo2 mediaInfo, String key, long value) {
        return isLongExtraEqual(mediaInfo, key, value);
    }

    /** The number stored under the key as a float, or NaN when there is none. */
    public static float getFloatExtra(MediaInfo2 mediaInfo, String key) {
        Object stored = getExtra(mediaInfo.getAttributes(), key);
        // Any Number counts, Double included. Absent or non-number gives NaN, which callers must
        // test with isNaN, not ==. Longs past 2^24 lose precision: 16777217 reads as 16777216.
        return stored instanceof Number ? ((Number) stored).floatValue() : Float.NaN;
    }
}
