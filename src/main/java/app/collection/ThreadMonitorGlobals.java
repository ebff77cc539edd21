/*
 * Static state shared by the thread-monitoring code. It holds a condition variable that starts
 * closed, so waiting on it blocks until it is opened, along with a thread reference, a lock, a
 * registry map, a collection, a printer and an active flag.
 */
package app.collection;

import android.os.ConditionVariable;
import android.util.Printer;
import app.task.OwnerTrackingLock;
import java.util.HashMap;

public abstract class ThreadMonitorGlobals {

    public static final ConditionVariable condition = new ConditionVariable(false);

    public static volatile Thread thread;

    public static final OwnerTrackingLock lock = new OwnerTrackingLock(true);

    public static final HashMap registry = new HashMap();

    public static CloseableCollection collection;

    public static Printer printer;

    public static boolean active;
}
