package app.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The device's current network type, as the connectivity receiver (SystemEventReceiver kind 5)
 * works it out: on every connectivity change it looks the type up on this monitor's executor (the
 * main thread) and reports it with updateNetworkType.
 */
public final class NetworkStateMonitor {
    public final Executor executor;
    /**
     * Volatile, so readers on any thread see the type last reported.
     */
    public volatile int networkType;

    public NetworkStateMonitor() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Tasks are posted to the main looper and run later in posting order, never inline in
        // execute.
        this.executor = mainHandler::post;
    }

    public final void updateNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
