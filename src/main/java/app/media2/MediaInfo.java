/*
 * Read-only view of one media item: its key and kind, file path and content URI, MIME type,
 * timestamps, the media set keys it belongs to, size, geographic location, extras and state flags.
 * EMPTY_INFO refers to MediaInfoDefaults.INSTANCE.
 */
package app.media2;

import android.net.Uri;

import app.location.GeoLocation;

import java.util.Map;
import java.util.Set;

public interface MediaInfo {
    MediaInfoDefaults EMPTY_INFO = MediaInfoDefaults.INSTANCE;

    MediaKey getKey();

    MediaKind getKind();

    int getOrientation();

    boolean isLocal();

    String getFilePath();

    Uri getContentUri();

    String getMimeType();

    long getId();

    long getTakenTime();

    long getLastModifiedTime();

    long getAddedTime();

    Set getMediaSetKeys();

    long getFileSize();

    boolean isEditable();

    boolean isFavorite();

    boolean isHidden();

    boolean isVideo();

    boolean isWritable();

    boolean isTrashed();

    boolean isImage();

    GeoLocation getLocation();

    Map getExtras();

    boolean isPending();

    long getExpirationTime();
}
