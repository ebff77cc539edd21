package app.audio;

import android.media.AudioManager;

/**
 * The audio manager, looked up once (DelayedRemoveTask kind 3 sets it on a background thread
 * before it signals the waiting ServiceInitializer).
 */
public final class AudioServiceHolder {
    /**
     * Volatile, so a thread woken by the signal sees the manager set on the background thread.
     */
    public static volatile AudioManager audioManager;

    private AudioServiceHolder() {
    }
}
