/*
 * Identifies one version of a media item's content for caching. It is built from the item's key,
 * mime type, size, modification time, orientation and a MediaKind state. Two keys are equal only
 * when all six fields match, and the Parcelable form is read back through MediaParcelCreator kind
 * 0.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.PhotoUtils;
import app.protobuf.Preconditions;

public class MediaContentCacheKey implements Parcelable {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Creator<MediaContentCacheKey> CREATOR = (Creator) new MediaParcelCreator(0);

    public final MediaKey mediaKey;
    public final String mimeType;
    public final long dataSize;
    public final long lastModified;
    public final int orientation;
    public final MediaKind processingState;

    public MediaContentCacheKey(final MediaKey mediaKey, final String mimeType, final long dataSize, final long lastModified, final int orientation, final MediaKind processingState) {
        Preconditions.g(mediaKey, "mediaKey");
        Preconditions.g(mimeType, "mimeType");
        Preconditions.g(processingState, "processingState");
        this.mediaKey = mediaKey;
        this.mimeType = mimeType;
        this.dataSize = dataSize;
        this.lastModified = lastModified;
        this.orientation = orientation;
        this.processingState = processingState;
    }

    public MediaContentCacheKey(final MediaInfo2 mediaInfo) {
        this(mediaInfo.getKey(), mediaInfo.getMimeType(), mediaInfo.getDateTaken(), mediaInfo.getDateModified(), mediaInfo.getType(), mediaInfo.getLocation());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        // The comparison is handed to PhotoUtils.sameFields, which pairs each field of this key
        // with the same field of the other key.
        return other == this || other instanceof MediaContentCacheKey && PhotoUtils.sameFields(this.mediaKey, this.mimeType, this.dataSize, this.lastModified, this.orientation, this.processingState, ((MediaContentCacheKey)other).mediaKey, ((MediaContentCacheKey)other).mimeType, ((MediaContentCacheKey)other).dataSize, ((MediaContentCacheKey)other).lastModified, ((MediaContentCacheKey)other).orientation, ((MediaContentCacheKey)other).processingState);
    }

    @Override
    public int hashCode() {
        // Only the media id feeds the hash, so keys for different versions of one item share a
        // hash and equals tells them apart.
        return this.mediaKey.mediaId.hashCode();
    }

    @Override
    public final String toString() {
        return "MediaContentCacheKey[M=" + this.mediaKey + ",DS=" + this.dataSize + ",LMT=" + this.lastModified + ",O=" + this.orientation + ",PS=" + this.processingState + "]";
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Fields are written in a fixed order, with the mime type after the two longs, and the
        // reading side must use that same order.
        Preconditions.g(dest, "dest");
        dest.writeParcelable(this.mediaKey, 0);
        dest.writeLong(this.dataSize);
        dest.writeLong(this.lastModified);
        dest.writeString(this.mimeType);
        dest.writeInt(this.orientation);
        // The enum is stored by ordinal, so reordering the MediaKind constants changes what stored
        // parcels decode to.
        dest.writeInt(this.processingState.ordinal());
    }
}
