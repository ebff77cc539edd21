/*
 * Media details with four extra fields that serve two vocabularies: favorite, date taken,
 * orientation and size, or a motion photo's video values. Each pair of setters writes the same
 * field, so whichever was called last decides what both getters see. isSameAs compares the four
 * fields and then defers to the parent's comparison.
 */
package app.media2;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Map;

import app.protobuf.Preconditions;

public final class ExtendedMediaInfo3 extends MediaItemDetails implements ExtendedMediaInfo {

    public boolean favorite2;
    public long dateTaken;
    public int orientation;
    public int sizeBytes;

    /**
     * Initializes the media info.
     *
     * @param mediaId The id of this media info.
     * @param source   The media source of this media info.
     */
    public ExtendedMediaInfo3(long mediaId, MediaStoreMediaSource source) {
        super(mediaId, source);
        Preconditions.g(source, "source");
    }

    /**
     * Carries over the given details through the parent, but the parent copies none of the four
     * fields declared here. They start at false and zero, so callers must set them again.
     */
    public ExtendedMediaInfo3(MediaItemDetails mediaInfo, Map<String, Object> attributes) {
        super(mediaInfo, attributes);
    }

    @Override
    public boolean isSameAs(MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // The instanceof test comes first, so the casts after it cannot fail. A MediaItemDetails
        // that is not an ExtendedMediaInfo3 never matches, even when every shared field is equal.
        return (mediaInfo instanceof ExtendedMediaInfo3)
                && favorite2 == ((ExtendedMediaInfo3) mediaInfo).favorite2
                && dateTaken == ((ExtendedMediaInfo3) mediaInfo).dateTaken
                && orientation == ((ExtendedMediaInfo3) mediaInfo).orientation
                && sizeBytes == ((ExtendedMediaInfo3) mediaInfo).sizeBytes
                && super.isSameAs(mediaInfo);
    }

    public final void setSizeBytes(int sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public final void setOrientation2(int orientation) {
        this.orientation = orientation;
    }

    public final void setFavorite2(boolean favorite) {
        favorite2 = favorite;
    }

    public final void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    // The motion photo's video, as MediaInfoFactory sets it: height (kept in sizeBytes), width
    // (orientation), audio flag (favorite2) and duration (dateTaken).
    public final void setVideoHeight(int videoHeight) {
        this.sizeBytes = videoHeight;
    }

    public final void setVideoWidth(int videoWidth) {
        this.orientation = videoWidth;
    }

    public final void setHasAudio(boolean hasAudio) {
        favorite2 = hasAudio;
    }

    public final void setVideoDuration(long videoDuration) {
        this.dateTaken = videoDuration;
    }

    /**
     * These getters read the same fields as the plain setters. For example, after
     * setSizeBytes(2048), getVideoHeight returns 2048.
     */
    public final int getVideoHeight() {
        return this.sizeBytes;
    }

    public final int getVideoWidth() {
        return this.orientation;
    }

    public final boolean hasAudio() {
        return favorite2;
    }

    public final long getVideoDuration() {
        return this.dateTaken;
    }
}
