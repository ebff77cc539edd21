package app.media2;

/**
 * Media info that adds size, rotation and pending state.
 */
public interface ExtendedMediaInfo extends MediaInfo2 {
    int getWidth2();
    int getHeight();
    boolean isRotated();
    boolean isPending();

    /** Whether the camera is still processing the media: its location kind. */
    default MediaKind getProcessingState() {
        return getLocation();
    }
}
