package app.callback;

import android.os.SystemClock;

/**
 * A time source chosen by kind: 13 reads the wall clock (milliseconds since the epoch), any other
 * kind the time since boot. The upload schedule (app.scheduling.ScheduleConfig) counts its delays
 * with it.
 */
public final class DispatchingFactory {
    public final int kind;

    public DispatchingFactory(int kind) {
        this.kind = kind;
    }

    public final long getTime() {
        // The wall clock can jump when the time is set. elapsedRealtime keeps counting through
        // sleep and never goes back.
        return this.kind == 13 ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }
}
