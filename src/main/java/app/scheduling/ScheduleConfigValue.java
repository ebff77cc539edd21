package app.scheduling;

import java.util.Set;

/**
 * Upload schedule of one transport priority: the delay before an upload, the longest it may be
 * put off, and the ScheduleFlag conditions it waits for.
 */
public final class ScheduleConfigValue {

    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    /**
     * The values are kept as passed; ScheduleConfig.nextUploadTime reads only delta.
     */
    public ScheduleConfigValue(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
