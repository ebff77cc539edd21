package app.pool;

/**
 * Clears a pooled object before the pool hands it out again.
 */
public interface ObjectResetter {
    /**
     * Must leave obj fit for a fresh user before it is reused.
     */
    void reset(Object obj);
}
