package app.media2;

import app.task.OwnerTrackingLock;

import java.util.HashMap;

/**
 * The name registered for an executor (a thumbnail disk queue registers "stq.<type>" for its
 * single thread). INSTANCES maps each executor to its info and is guarded by LOCK.
 */
public final class ExecutorInfo {
    public static final OwnerTrackingLock LOCK = new OwnerTrackingLock();
    /**
     * A plain HashMap, so every read and write must hold LOCK.
     */
    public static final HashMap INSTANCES = new HashMap();

    /** Null while no name has been registered. */
    public String name;
}
