package app.scheduling;

/**
 * Device condition an upload schedule waits for.
 */
public enum ScheduleFlag {
    /**
     * These are held in ScheduleConfigValue.flags, a Set, so each appears there at most once.
     */
    NETWORK_UNMETERED,
    DEVICE_IDLE
}
