package app.media2;

/**
 * Media info of a video: frame count, HDR format, bit depth, orientation, playback ratio and
 * has-audio flag.
 */
public interface ExtendedMediaInfo2 extends MediaInfo2 {
    long getFrameCount();

    HdrType getColorSpace();

    int getBitDepth();

    int getOrientation();

    float getRatio();

    boolean hasAudio();

    /** A video without an audio track. */
    default boolean isSilent() {
        return !hasAudio();
    }
}
