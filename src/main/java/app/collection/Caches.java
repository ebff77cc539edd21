/*
 * Keeps a process-wide OwnerTrackingLock and a shared raw HashMap as static fields.
 */
package app.collection;

import java.util.HashMap;

import app.task.OwnerTrackingLock;

public abstract class Caches {

    public static final OwnerTrackingLock enabledFlag = new OwnerTrackingLock(false);

    public static final HashMap cache = new HashMap();
}
