package app.scheduling;

import app.callback.DispatchingFactory;
import app.transport.TransportPriority;

import java.util.Map;

/**
 * The upload schedule: for each transport priority its ScheduleConfigValue (delay, longest delay,
 * conditions), with the clock the delays are counted on.
 */
public final class ScheduleConfig {
    public final DispatchingFactory clock;
    public final Map values;

    public ScheduleConfig(DispatchingFactory clock, Map values) {
        this.clock = clock;
        this.values = values;
    }

    /** When an upload of the priority may run next, after one last made at lastTime. */
    public final long nextUploadTime(TransportPriority priority, long lastTime) {
        ScheduleConfigValue value = (ScheduleConfigValue) this.values.get(priority);
        // The result is never earlier than the clock. With lastTime 1000 and delta 500 it gives
        // 1500 at clock 1200, but 2000 at clock 2000. A priority with no value throws
        // NullPointerException.
        return Math.max(lastTime + value.delta, this.clock.getTime());
    }
}
