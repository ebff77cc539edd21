package app.media2;

import android.database.Cursor;

import app.util.CursorUtils;

import com.taltato.gallery.GalleryApplication;

/**
 * Snapshot of one MediaStore row. Text columns that are null become empty, except sourcePath,
 * which may stay null.
 */
public final class MediaRecord {
    public long timestampMs;
    public long size;
    public String title;
    public long duration;
    public final long dateExpires;
    public String filePath;
    public int height;

    public final boolean favorite;
    public final boolean trashed;

    public long dateModified;
    public int mediaType;
    public String mimeType;
    public int orientation;
    public String relativePath;

    public final MediaKind processingState;

    public long takenTimeMs;
    public final String volumeName;
    public int width;

    public MediaRecord(Cursor cursor, GalleryApplication application) {
        // Stored values count seconds, so they are scaled to ms; 1700000000 becomes 1700000000000.
        timestampMs = 1000L * cursor.getLong(MediaInfoFactory.dateAddedColumn);

        size = cursor.getLong(MediaInfoFactory.sizeColumn);

        String displayName = cursor.getString(MediaInfoFactory.displayNameColumn);
        if (displayName == null) {
            displayName = "";
        }
        title = displayName;

        duration = CursorUtils.getLongOrZero(cursor, MediaInfoFactory.durationColumn);

        dateExpires = 1000L * CursorUtils.getLongOrZero(cursor, MediaInfoFactory.dateExpiresColumn);

        String data = cursor.getString(MediaInfoFactory.dataColumn);
        if (data == null) {
            data = "";
        }
        filePath = data;

        height = cursor.getInt(MediaInfoFactory.heightColumn);

        favorite = cursor.getLong(MediaInfoFactory.isFavoriteColumn) != 0;

        trashed = cursor.getLong(MediaInfoFactory.isTrashedColumn) != 0;

        dateModified = 1000L * cursor.getLong(MediaInfoFactory.dateModifiedColumn);

        mediaType = cursor.getInt(MediaInfoFactory.mediaTypeColumn);

        String mimeType = cursor.getString(MediaInfoFactory.mimeTypeColumn);
        if (mimeType == null) {
            mimeType = "";
        }
        this.mimeType = mimeType;

        int intValue = 0;
        // A null or unreadable orientation falls back to 0.
        if (!cursor.isNull(MediaInfoFactory.orientationColumn)) {
            try {
                intValue = cursor.getInt(MediaInfoFactory.orientationColumn);
            } catch (Throwable e) {
                // Ignore
            }
        }
        orientation = intValue;

        relativePath = cursor.getString(MediaInfoFactory.relativePathColumn);

        MediaKind mediaKind;
        // Pending rows are classed by owner package; the gallery's own package and the media proxy
        // both count as processed by the gallery.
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

        // Not scaled by 1000, unlike the other times read here.
        takenTimeMs = CursorUtils.getLongOrZero(cursor, MediaInfoFactory.dateTakenColumn);

        String volumeName = cursor.getString(MediaInfoFactory.volumeNameColumn);
        if (volumeName == null) {
            volumeName = "";
        }
        this.volumeName = volumeName;

        width = cursor.getInt(MediaInfoFactory.widthColumn);
    }

    public final long getTimestampMs() {
        return timestampMs;
    }

    public final long getDuration() {
        return duration;
    }

    public final long getDateExpires() {
        return dateExpires;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getMediaType() {
        return mediaType;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final long getTakenTime() {
        return takenTimeMs;
    }

    public final String getVolumeName() {
        return volumeName;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final String getDisplayName() {
        return title;
    }
}
