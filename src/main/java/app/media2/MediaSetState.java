package app.media2;

/**
 * Component contract of the thumbnail manager (ThumbnailManagerImpl); the application hands out
 * the manager under this type. Callers reach the manager's methods through ThumbnailManagerImpl,
 * so the contract only carries the request flags.
 */
public interface MediaSetState {
    /**
     * Companion, FlagsHolder and keys are one instance under three names; any of them may be used.
     */
    app.media2.FlagsHolder Companion = app.media2.FlagsHolder.INSTANCE;
    app.media2.FlagsHolder FlagsHolder = app.media2.FlagsHolder.INSTANCE;
    app.media2.FlagsHolder keys = app.media2.FlagsHolder.INSTANCE;

    /**
     * Flag of a plain memory lookup that may return a smaller cached size; the Java callers pass
     * MediaKeyIds.keyE for the same lookup.
     */
    long BASE_FLAGS = MediaKeyIds.keyE;

    /** Added to BASE_FLAGS when the thumbnail is decoded; the Java callers pass MediaKeyIds.keyA. */
    long DECODE_FLAG = MediaKeyIds.keyA;

    // The callers of the following flags have no counterpart that shows their bits, so they ask
    // for the manager's default behaviour (no option bits).
    long FLAGS_MEMORY_ONLY = 0L;
    /**
     * All five are zero and equal to each other, so OR-ing any of them into a request's flags
     * changes nothing.
     */
    long FLAGS_PROMOTE = 0L;
    long FLAGS_DECODE = 0L;
    long DEFAULT_FLAGS = 0L;
    long REQUEST_FLAG = 0L;
}
