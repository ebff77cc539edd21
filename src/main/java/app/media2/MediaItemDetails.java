package app.media2;

import android.net.Uri;
import android.provider.MediaStore;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Map;

import app.category.MediaCategory;
import app.protobuf.Preconditions;

public class MediaItemDetails extends BaseMediaInfo implements ExtendedMediaInfo {

    public boolean favoriteFlag;
    public int height;
    public Uri contentUri;
    public int width;
    /**
     * -1 means the rotation has not been set.
     */
    public int rotation = -1;
    public String bucketName2;
    public boolean deleted;
    public boolean trashed2;
    public boolean hidden;
    // Whether the gallery shows media of its MIME type (MediaInfoFactory sets it).
    public boolean supportedMimeType;
    // Keys of the other media of the item's burst group; empty when it has none.
    public java.util.Set groupedKeys = java.util.Collections.emptySet();

    public MediaItemDetails(long mediaId, MediaStoreMediaSource source) {
        super(mediaId, source);
        Preconditions.g(source, "source");
    }

    /**
     * contentUri is not copied, so the copy computes its Uri again on demand.
     */
    public MediaItemDetails(MediaItemDetails mediaInfo, Map<String, Object> attributes) {
        super(mediaInfo, attributes);
        this.rotation = mediaInfo.rotation;
        this.bucketName2 = mediaInfo.bucketName2;
        this.width = mediaInfo.width;
        this.favoriteFlag = mediaInfo.favoriteFlag;
        this.trashed2 = mediaInfo.trashed2;
        this.deleted = mediaInfo.deleted;
        this.hidden = mediaInfo.hidden;
        this.height = mediaInfo.height;
        this.supportedMimeType = mediaInfo.supportedMimeType;
        this.groupedKeys = mediaInfo.groupedKeys;
    }

    @Override
    public final boolean isPending() {
        return hidden;
    }

    @Override
    public final Uri getUri() {
        // The computed Uri is cached in contentUri and reused after the first call.
        Uri result = contentUri;
        if (result == null) {
            result = getContentUri();
            if (result == null) {
                // Internal media, or media with an empty volume path, falls back to the external
                // images Uri with the id appended.
                if (mediaType == MediaCategory.INTERNAL || path.length() <= 0) {
                    result = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                } else {
                    result = MediaStore.Images.Media.getContentUri(path, mediaId);
                }
                Preconditions.d(result);
            }
            this.contentUri = result;
        }
        return result;
    }

    @Override
    public boolean isSameAs(MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // Compares only width, favorite, deleted and height here, then delegates the rest to the
        // base class.
        return (mediaInfo instanceof MediaItemDetails)
                && width == ((MediaItemDetails) mediaInfo).width
                && favoriteFlag == ((MediaItemDetails) mediaInfo).favoriteFlag
                && deleted == ((MediaItemDetails) mediaInfo).deleted
                && height == ((MediaItemDetails) mediaInfo).height
                && super.isSameAs(mediaInfo);
    }

    /**
     * These two return the field their name says (MediaInfoFactory sets width and height so).
     */
    @Override public final int getWidth2() { return width; }
    @Override public final int getHeight() { return height; }

    @Override public final boolean isRotated() { return deleted; }

    public final void setRotation(int i) { rotation = i; }
    public final void setFavoriteFlag(boolean b) { favoriteFlag = b; }
    public final void setBucketName2(String s) { bucketName2 = s; }
    public final void setTrashed(boolean b) { trashed2 = b; }
    public final void setWidth(int i) { width = i; }
    public final void setDeleted(boolean b) { deleted = b; }
    public final void setHidden(boolean b) { hidden = b; }

    // The names MediaInfoFactory sets these fields by: the burst group index (kept in rotation),
    // group id (bucketName2), cover flag (favoriteFlag), grouped cover (trashed2), panorama
    // (deleted) and supported MIME type (hidden).
    public final void setGroupIndex(int i) { rotation = i; }
    public final void setGroupId(String s) { bucketName2 = s; }
    // The burst group id, or null.
    public final String getGroupId() { return bucketName2; }
    public final void setCoverItem(boolean b) { favoriteFlag = b; }
    // The frame is its burst group's cover; the same flag as a property.
    public final boolean isCover() { return favoriteFlag; }
    public final void setCover(boolean b) { favoriteFlag = b; }
    public final void setCoverGrouped(boolean b) { trashed2 = b; }
    public final void setPanorama(boolean b) { deleted = b; }
    public final void setSupportedMimeType(boolean b) { supportedMimeType = b; }
    public final void setHeight(int i) { height = i; }

}
