package app.playback;

import java.util.concurrent.ExecutorService;

/**
 * The executor shared by the audio-track releases that run off the playback thread: each pending
 * release counts in refCount, and the last one to finish shuts the executor down and clears it, so
 * the next release starts a new one. Read and changed only under LOCK.
 */
public final class SharedExecutor {
    public static final Object LOCK = new Object();
    /**
     * Pending releases. Changing this count or executor outside LOCK would let two releases race
     * over shutting the executor down.
     */
    public static int refCount;
    public static ExecutorService executor;

    private SharedExecutor() {
    }
}
