package app.collection;

import android.os.ConditionVariable;
import android.util.Printer;

import java.util.HashMap;
import java.util.Map;

import app.task.OwnerTrackingLock;

/**
 * Shared state of the thread monitor: the watched threads (guarded by lock), the monitor thread,
 * and appActive, which is open while an activity is started.
 */
public final class ThreadMonitorState {

    public static final OwnerTrackingLock lock = new OwnerTrackingLock(false);

    /**
     * Watched thread to its ThreadMonitor record; read and written under lock.
     */
    public static final Map threads = new HashMap();

    /**
     * A new ConditionVariable is closed, so waiters block until the first activity starts.
     */
    public static final ConditionVariable appActive = new ConditionVariable();

    /**
     * Volatile, so the switch is seen without taking the lock.
     */
    public static volatile boolean enabled;

    public static Thread monitorThread;

    public static Printer printer;

    public static CloseableCollection closeables;

    private ThreadMonitorState() {
    }
}
