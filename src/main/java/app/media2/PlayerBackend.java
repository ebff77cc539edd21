package app.media2;

/**
 * The player a {@link VideoPlayer} drives: Media3's ExoPlayer, or the platform's MediaPlayer.
 * VideoPlayer picks by ordinal, so the order stays.
 */
public enum PlayerBackend {
    /**
     * Ordinal 0; MEDIA_PLAYER is ordinal 1.
     */
    EXO_PLAYER,
    MEDIA_PLAYER
}
