package app.media2;

import android.net.Uri;

import app.location.GeoLocation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * One media item of a media source as the app's lists, filters and screens see it. The key is the
 * item's identity; getSize() is its numeric id within the source.
 */
public interface MediaInfo2 {
    /** The shared media-info constants, read as the companion of MediaInfo2. */
    MediaInfoDefaults Companion = MediaInfoDefaults.INSTANCE;

    /**
     * The item's identity. MediaSet2 keys its committed map and all three pending queues by it.
     */
    MediaKey getKey();

    Uri getUri();

    String getMimeType();

    String getTitle();

    // Numeric id of the item within its source, used as a long key for lists and selections.
    long getSize();

    long getWidth();

    long getDateTaken();

    long getDateAdded();

    long getDateModified();

    long getDuration();

    int getType();

    // The item's kind; NONE when unknown.
    MediaKind getLocation();

    // Where the item was taken, or null.
    GeoLocation getExif();

    Map getAttributes();

    Set getTags();

    boolean isVideo();

    boolean isFavorite();

    boolean isReadOnly();

    boolean isExpired();

    boolean isLocal();

    boolean isCloud();

    boolean isEditable();

    boolean isSecure();

    boolean isHidden();

    // Items that keep no trash state report false.
    default boolean isTrashed() {
        return false;
    }

    // Items that keep no labels report none.
    default Set getLabels() {
        return Collections.emptySet();
    }
}
