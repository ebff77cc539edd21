package app.collection;

import app.lists.TrackedList;
import app.task.OwnerTrackingLock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-collection-type counters, pools and locks; the int arguments are 512 for PlainList, 128 for
 * the hash types and 32 for TrackedList.
 */
public abstract class CollectionTracking {
    public static final AtomicLong arrayListIds = new AtomicLong();
    public static final CollectionPool arrayListStats = new CollectionPool(PlainList.class, "ar", 512);
    public static final OwnerTrackingLock arrayListCache  = new OwnerTrackingLock(true);

    public static final AtomicLong hashMapIds = new AtomicLong();
    public static final CollectionPool hashMapStats = new CollectionPool(HashMap.class, "hm", 128);
    public static final OwnerTrackingLock hashMapCache  = new OwnerTrackingLock(true);

    public static final AtomicLong hashSetIds = new AtomicLong();
    public static final CollectionPool hashSetStats = new CollectionPool(HashSet.class, "hs", 128);
    public static final OwnerTrackingLock hashSetCache  = new OwnerTrackingLock(true);

    public static final AtomicLong mutableListIds = new AtomicLong();
    public static final CollectionPool mutableListStats = new CollectionPool(TrackedList.class, "mls", 32);
    public static final OwnerTrackingLock mutableListCache = new OwnerTrackingLock(true);
}
