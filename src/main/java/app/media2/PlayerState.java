package app.media2;

/**
 * Preparation state of a VideoPlayer.
 */
public enum PlayerState {
    NONE,
    PREPARING,
    PREPARED
}
