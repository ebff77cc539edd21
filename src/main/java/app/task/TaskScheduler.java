/*
 * Holds scheduler state: a name, a state number, its own non-fair lock, and two task arrays with
 * one slot per TaskPriority entry; a static registry and a fair shared lock are common to all
 * instances.
 */
package app.task;

import java.util.HashMap;

public final class TaskScheduler {

    public static final HashMap registry = new HashMap();

    public volatile String name;

    public volatile int state;

    public final OwnerTrackingLock lock;
    public static final OwnerTrackingLock sharedLock = new OwnerTrackingLock(true);

    public final Task[] slots;
    public final Task[] highPrioritySlots;

    public TaskScheduler() {
        lock = new OwnerTrackingLock(false);
        kotlin.enums.EnumEntries options = TaskPriority.ENTRIES;
        slots = new Task[options.size()];
        highPrioritySlots = new Task[options.size()];
    }
}
