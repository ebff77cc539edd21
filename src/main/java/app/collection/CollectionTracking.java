/*
 * Holds static per-type bookkeeping for PlainList, HashMap, HashSet and MutableLongSet. Each type
 * gets an id counter, an ObjectPool tagged with a short name, and an OwnerTrackingLock.
 */
package app.collection;

import androidx.collection.MutableLongSet;
import app.task.OwnerTrackingLock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-collection-type counters, pools and locks; the int arguments are 512 for PlainList, 128 for
 * the hash types and 32 for MutableLongSet.
 */
public abstract class CollectionTracking {
    public static final AtomicLong arrayListIds = new AtomicLong();
    /** arrayListIds under the name that callers read. */
    public static final AtomicLong counter = arrayListIds;
    /**
     * A third name for the same AtomicLong, so increments through arrayListIds, counter or
     * idCounter all share one sequence.
     */
    public static final AtomicLong idCounter = arrayListIds;
    public static final ObjectPool arrayListStats = new ObjectPool(PlainList.class, "ar", 512);
    public static final OwnerTrackingLock arrayListCache  = new OwnerTrackingLock(true);

    /**
     * Each group below follows the same counter, pool and lock pattern as the PlainList group
     * above.
     */
    public static final AtomicLong hashMapIds = new AtomicLong();
    public static final ObjectPool hashMapStats = new ObjectPool(HashMap.class, "hm", 128);
    public static final OwnerTrackingLock hashMapCache  = new OwnerTrackingLock(true);

    public static final AtomicLong hashSetIds = new AtomicLong();
    public static final ObjectPool hashSetStats = new ObjectPool(HashSet.class, "hs", 128);
    public static final OwnerTrackingLock hashSetCache  = new OwnerTrackingLock(true);

    public static final AtomicLong mutableListIds = new AtomicLong();
    public static final ObjectPool mutableListStats = new ObjectPool(MutableLongSet.class, "mls", 32);
    public static final OwnerTrackingLock mutableListCache = new OwnerTrackingLock(true);
}
