package app.gallery.ui;

/**
 * Playback state of a video view. Callers switch on the ordinal: 4 (PLAYING) requests audio focus
 * and shows the video once a frame is rendered, 5 (PAUSED) keeps it shown past position 0, and
 * 0, 3 and 5 abandon audio focus.
 */
public enum VideoState {
    /**
     * Callers switch on ordinals, so inserting or reordering entries changes what they do.
     */
    UNAVAILABLE,
    ERROR,
    PREPARING,
    STOPPED,
    PLAYING,
    PAUSED
}
