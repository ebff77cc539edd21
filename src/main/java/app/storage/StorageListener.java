package app.storage;

/**
 * Hears the external storage being mounted or unmounted (SystemEventReceiver kind 2).
 */
public interface StorageListener {
    /**
     * Mount and unmount arrive through separate methods, so an implementation handles both.
     */
    void onMediaMounted();

    void onMediaUnmounted();
}
