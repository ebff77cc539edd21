package app.media2;

/**
 * How VideoPlayer.seekTo picks the frame: the exact position, or the closest sync frame. The
 * player maps the constants by ordinal.
 */
public enum SeekMode {
    /**
     * Ordinal 0; reordering swaps which frame the player seeks to.
     */
    SEEK_CLOSEST,
    SEEK_CLOSEST_SYNC
}
