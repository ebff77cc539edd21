package app.media2;

import android.net.Uri;
import android.provider.MediaStore;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Map;

import app.category.MediaCategory;
import app.protobuf.Preconditions;

/**
 * A video of the media store, beside {@link MediaItemDetails} for photos: its duration, frame
 * size, HDR format, audio track and playback speed as the media store row and the file's metadata
 * give them. (The cached JSON form of the same information is {@link VideoMediaInfo}.)
 */
public class VideoItemDetails extends BaseMediaInfo implements ExtendedMediaInfo2 {

    /** Length in milliseconds. */
    public long duration;
    public int width;
    public int height;
    public HdrType hdrType = HdrType.NONE;
    public boolean hasAudio = true;
    /** 1 for normal speed, below 1 for slow motion, above 1 for time-lapse. */
    public float playbackSpeed = 1.0F;
    public Uri contentUri;

    /**
     * Java runs super first, so the base constructor has already used source when it is checked
     * here.
     */
    public VideoItemDetails(long mediaId, MediaStoreMediaSource source) {
        super(mediaId, source);
        Preconditions.g(source, "source");
    }

    /**
     * contentUri is not copied, so the copy computes its Uri again on demand.
     */
    public VideoItemDetails(VideoItemDetails mediaInfo, Map<String, Object> attributes) {
        // The base class copies its own part from mediaInfo with the attributes; the video fields
        // are copied as they are.
        super(mediaInfo, attributes);
        this.duration = mediaInfo.duration;
        this.width = mediaInfo.width;
        this.height = mediaInfo.height;
        this.hdrType = mediaInfo.hdrType;
        this.hasAudio = mediaInfo.hasAudio;
        this.playbackSpeed = mediaInfo.playbackSpeed;
    }

    @Override
    public final Uri getUri() {
        // The computed Uri is cached in contentUri and reused after the first call.
        Uri result = contentUri;
        // Null means not computed yet. Once set, the value is kept, so later changes to path or
        // media type do not reach it until contentUri is reset.
        if (result == null) {
            // The base class's Uri is used whenever it gives one.
            result = getContentUri();
            if (result == null) {
                // Internal media, or media with an empty volume path, falls back to the external
                // videos Uri with the id appended.
                if (mediaType == MediaCategory.INTERNAL || path.length() <= 0) {
                    result = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                } else {
                    // path is passed as the volume name.
                    result = MediaStore.Video.Media.getContentUri(path, mediaId);
                }
            }
            this.contentUri = result;
        }
        return result;
    }

    @Override
    public boolean isSameAs(MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // contentUri is not compared because it only caches the Uri.
        return (mediaInfo instanceof VideoItemDetails)
                && duration == ((VideoItemDetails) mediaInfo).duration
                && width == ((VideoItemDetails) mediaInfo).width
                && height == ((VideoItemDetails) mediaInfo).height
                && hdrType == ((VideoItemDetails) mediaInfo).hdrType
                && hasAudio == ((VideoItemDetails) mediaInfo).hasAudio
                && playbackSpeed == ((VideoItemDetails) mediaInfo).playbackSpeed
                && super.isSameAs(mediaInfo);
    }

    // ExtendedMediaInfo2 under the names its callers read, mapped as VideoMediaInfo maps them.
    @Override public final long getFrameCount() { return duration; }
    @Override public final HdrType getColorSpace() { return hdrType; }
    /**
     * The frame width is returned as the bit depth and the height as the orientation.
     */
    @Override public final int getBitDepth() { return width; }
    @Override public final int getOrientation() { return height; }
    @Override public final float getRatio() { return playbackSpeed; }
    @Override public final boolean hasAudio() { return hasAudio; }

    /** The video's own length; setDuration of the base class keeps the modification time. */
    public final void setVideoDuration(long duration) { this.duration = duration; }
    /**
     * These setters leave contentUri as it is, because the Uri does not depend on these fields.
     */
    public final void setWidth(int width) { this.width = width; }
    public final void setHeight(int height) { this.height = height; }
    public final void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }
    public final void setPlaybackSpeed(float playbackSpeed) { this.playbackSpeed = playbackSpeed; }
}
