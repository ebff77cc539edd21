/*
 * Holds one media row, read from a Cursor in a single pass in the constructor using column indexes
 * kept as statics on MediaInfoFactory. Date columns stored in seconds are scaled to milliseconds,
 * null strings become empty strings, and a pending row is sorted into a MediaKind by its owning
 * package. The getters only return fields; the second group gives the factory's column names for
 * the same values.
 */
package app.media2;

import android.database.Cursor;

import app.util.CursorUtils;

import com.taltato.gallery.GalleryApplication;

public final class MediaRecord {
    public long timestampMs;
    public long mediaId;
    public String title;
    public long size;
    public final long dateAddedMs;
    public String filePath;
    public int width;

    public final boolean pending;
    public final boolean trashed;

    public long dateTakenMs;
    public int height;
    public String bucketDisplayName;
    public int orientationDegrees;
    public String sourcePath;

    /**
     * NONE unless the pending column holds a nonzero value; only then does the owner package
     * decide the kind.
     */
    public final MediaKind processingState;

    public long expiresMs;
    public final String mediaKey;
    public int flags;

    public MediaRecord(Cursor cursor, GalleryApplication application) {
        // Seconds times 1000 give milliseconds: a stored 1700 becomes 1700000.
        timestampMs = 1000L * cursor.getLong(MediaInfoFactory.dateAddedColumn);

        mediaId = cursor.getLong(MediaInfoFactory.sizeColumn);

        String displayName = cursor.getString(MediaInfoFactory.displayNameColumn);
        if (displayName == null) {
            displayName = "";
        }
        title = displayName;

        size = CursorUtils.getLongOrZero(cursor, MediaInfoFactory.durationColumn);

        // Final, and scaled from seconds to milliseconds like the other date fields, but read
        // through CursorUtils.getLongOrZero rather than cursor.getLong.
        dateAddedMs = 1000L * CursorUtils.getLongOrZero(cursor, MediaInfoFactory.dateExpiresColumn);

        String data = cursor.getString(MediaInfoFactory.dataColumn);
        if (data == null) {
            data = "";
        }
        filePath = data;

        width = cursor.getInt(MediaInfoFactory.heightColumn);

        // Any nonzero stored value sets the flag, not just 1.
        pending = cursor.getLong(MediaInfoFactory.isFavoriteColumn) != 0;

        trashed = cursor.getLong(MediaInfoFactory.isTrashedColumn) != 0;

        dateTakenMs = 1000L * cursor.getLong(MediaInfoFactory.dateModifiedColumn);

        height = cursor.getInt(MediaInfoFactory.mediaTypeColumn);

        String mimeType = cursor.getString(MediaInfoFactory.mimeTypeColumn);
        if (mimeType == null) {
            mimeType = "";
        }
        bucketDisplayName = mimeType;

        // Orientation stays 0 when the column is null or when reading it as an int throws, so a
        // bad value never stops the record from being built.
        int intValue = 0;
        if (!cursor.isNull(MediaInfoFactory.orientationColumn)) {
            try {
                intValue = cursor.getInt(MediaInfoFactory.orientationColumn);
            } catch (Throwable e) {
                // Ignore
            }
        }
        orientationDegrees = intValue;

        // Unlike title, filePath and the other strings, this one is kept exactly as read, so it
        // may be null.
        sourcePath = cursor.getString(MediaInfoFactory.relativePathColumn);

        MediaKind mediaKind;
        // Pending rows are split three ways: a fixed camera package, the media proxy package or
        // this application's own package name, and any other owner, including a null name.
        if (cursor.getLong(MediaInfoFactory.isPendingColumn) != 0) {
            String ownerPackageName = cursor.getString(MediaInfoFactory.ownerPackageNameColumn);
            if (app.protobuf.Preconditions.a(ownerPackageName, "com.taltato.camera")) {
                mediaKind = MediaKind.PROCESSING_BY_CAMERA;
            } else if (app.protobuf.Preconditions.a(ownerPackageName, "com.taltato.gallery.media.proxy") || app.protobuf.Preconditions.a(ownerPackageName, application.getPackageName())) {
                mediaKind = MediaKind.PROCESSING_BY_GALLERY;
            } else {
                mediaKind = MediaKind.PROCESSING_BY_OTHER_APP;
            }
        } else {
            mediaKind = MediaKind.NONE;
        }
        processingState = mediaKind;

        expiresMs = CursorUtils.getLongOrZero(cursor, MediaInfoFactory.dateTakenColumn);

        String volumeName = cursor.getString(MediaInfoFactory.volumeNameColumn);
        if (volumeName == null) {
            volumeName = "";
        }
        mediaKey = volumeName;

        flags = cursor.getInt(MediaInfoFactory.widthColumn);
    }

    /**
     * Each plain getter returns the field of the same name; the non-final fields are public and
     * writable, so they may no longer hold the cursor's value.
     */
    public final long getTimestampMs() {
        return timestampMs;
    }

    public final long getSize() {
        return size;
    }

    public final long getDateAddedMs() {
        return dateAddedMs;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getHeight() {
        return height;
    }

    public final String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public final long getExpiresMs() {
        return expiresMs;
    }

    public final String getMediaKey() {
        return mediaKey;
    }

    // The factory's names for the columns: each returns the field that holds that column (the
    // fields are named crosswise: mediaId holds _size, size holds duration, width holds height,
    // height holds media_type, bucketDisplayName holds mime_type, expiresMs holds datetaken,
    // mediaKey holds volume_name, pending holds is_favorite, flags holds width).
    public final long getDuration() {
        return size;
    }

    public final long getDateExpires() {
        return dateAddedMs;
    }

    public final int getMediaType() {
        return height;
    }

    public final String getMimeType() {
        return bucketDisplayName;
    }

    public final long getTakenTime() {
        return expiresMs;
    }

    public final String getVolumeName() {
        return mediaKey;
    }

    public final boolean isFavorite() {
        return pending;
    }

    public final String getDisplayName() {
        return title;
    }

    public final boolean isTrashed() {
        // Returns the trashed field, which is read from the trashed column.
        return trashed;
    }
}
