package app.media2;

/**
 * Media info of a video: frame count, HDR format, bit depth, orientation, playback ratio and HDR
 * flag.
 */
public interface ExtendedMediaInfo2 extends MediaInfo2 {
    long getFrameCount();

    HdrType getColorSpace();

    int getBitDepth();

    int getOrientation();

    float getRatio();

    boolean isHdr();

    /** A video without an audio track (isHdr() holds the has-audio flag). */
    default boolean isSilent() {
        return !isHdr();
    }
}
