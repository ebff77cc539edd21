package app.util;

import android.net.Uri;

import app.protobuf.Preconditions;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MediaKeyUtils {
    /**
     * Key takes the form ID1/ID2, then the Alternatives group if it matched, then ":Trashed" when
     * trashed; e.g. groups 3 and 7 with trashed give "3/7:Trashed".
     */
    public static String buildKeyString(Matcher matcher, boolean trashed) {
        StringBuilder sb = new StringBuilder(matcher.group("ID1") + "/" + matcher.group("ID2"));
        String alternatives = matcher.group("Alternatives");
        if (alternatives != null) {
            sb.append(alternatives);
        }
        if (trashed) {
            sb.append(":Trashed");
        }
        String keyString = sb.toString();
        Preconditions.checkNotNullExpressionValue(keyString, "toString(...)");
        return keyString;
    }

    public static Uri getStoreUri() {
        return MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
    }

    public static Uri getThumbnailUri() {
        return MediaStoreMediaSource.IMAGES_URI;
    }

    public static Uri getCollectionUri() {
        return MediaStoreMediaSource.VIDEO_URI;
    }

    /**
     * The value returned is the source's idColumnIndex, whatever the name of this method suggests.
     */
    public static int getVersionCode() {
        return MediaStoreMediaSource.idColumnIndex;
    }

    public static Uri getRootUri() {
        return MediaStoreMediaSource.PROXY_FILES_URI;
    }

    /**
     * Reads the pattern lazily from the holder; it must define the named groups ID1, ID2 and
     * Alternatives that buildKeyString uses.
     */
    public static Pattern getIdPattern() {
        return (Pattern) MediaStoreMediaSource.groupFileNamePattern.getValue();
    }
    /** Position of the _id column in the source's projection (see {@link #getVersionCode()}). */
    public static int getIdColumnIndex() {
        return MediaStoreMediaSource.idColumnIndex;
    }

    /** Content URI of the media store's images (see {@link #getThumbnailUri()}). */
    public static Uri getImagesUri() {
        return MediaStoreMediaSource.IMAGES_URI;
    }

    /** Content URI of the media store's videos (see {@link #getCollectionUri()}). */
    public static Uri getVideoUri() {
        return MediaStoreMediaSource.VIDEO_URI;
    }

    /** Content URI of the media store's files (see {@link #getStoreUri()}). */
    public static Uri getFilesUri() {
        return MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
    }

    /**
     * Content URI of the hidden files, which the media proxy serves (see {@link #getRootUri()}).
     */
    public static Uri getDrareViaUri() {
        return MediaStoreMediaSource.PROXY_FILES_URI;
    }

    /**
     * The pattern of a video's location metadata ("+12.5-45.25"), with the named groups Latitude
     * and Longitude.
     */
    public static Pattern getLocationPattern() {
        return (Pattern) MediaStoreMediaSource.downloadsExecutorHolder.getValue();
    }
}
