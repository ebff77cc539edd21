package app.base;

/**
 * Work that waits for a system service: DelayedRemoveTask kind 3 looks the service up on a
 * background thread and then calls initialize, so the waiting side can go on.
 */
public interface ServiceInitializer {
    void initialize();
}
