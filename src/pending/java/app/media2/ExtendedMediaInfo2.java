package app.media2;

/**
 * MediaInfo extended with decoded dimensions, duration, animation flag and load state.
 */
public interface ExtendedMediaInfo2 extends MediaInfo {
    long getDuration();

    LoadState getLoadState();

    int getWidth();

    int getHeight();

    float getAspectRatio();

    boolean isAnimated();
}
