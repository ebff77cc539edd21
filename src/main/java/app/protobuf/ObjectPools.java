/*
 * Keeps pools of reusable PlainList, HashMap, HashSet and MutableLongSet instances. Each kind has
 * its own queue in CollectionTracking, guarded by its own OwnerTrackingLock. An obtain method
 * polls its queue while holding the lock; on a miss it builds a new collection and publishes that
 * kind's allocation count through Trace.setCounter, and the From variants copy the given elements
 * into whichever instance they got. A recycle method offers the instance back under the same lock
 * and clears it only when the queue takes it. Once a caller recycles a collection it must stop
 * using it, because a later obtain can hand that same instance to another caller.
 */
package app.protobuf;

import android.os.Trace;

import androidx.collection.MutableLongSet;
import app.collection.CollectionTracking;
import app.collection.PlainList;
import app.media2.BaseMediaInfo;
import app.task.OwnerTrackingLock;
import app.protobuf.Preconditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ObjectPools {
    /**
     * Gives back a pooled list when the queue has one, else a new PlainList(0, 0). A list that
     * went through recycleList was cleared there, so callers receive it empty.
     */
    public static PlainList obtainList() {
        OwnerTrackingLock lock = CollectionTracking.arrayListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        PlainList list;
        try {
            // The queue is touched only while the lock is held, and the unlock sits in finally so
            // a throwing poll cannot leave the lock held. Anything polled that is not a PlainList,
            // including null from an empty queue, counts as a miss.
            Object obj = CollectionTracking.arrayListStats.poll();
            list = obj instanceof PlainList ? (PlainList) obj : null;
        } finally {
            lock.unlock();
        }
        // The new list is built after unlocking, so the lock covers only the queue access and not
        // the allocation.
        if (list == null) {
            PlainList newList = new PlainList(0, 0);
            // The counter rises once per fresh allocation, and its new value appears as
            // cp.ar.alloc in a trace; for example, a miss when it reads 2 sets the trace counter
            // to 3.
            Trace.setCounter("cp.ar.alloc", CollectionTracking.arrayListIds.incrementAndGet());
            return newList;
        }
        return list;
    }

    public static PlainList obtainListWith(BaseMediaInfo element) {
        OwnerTrackingLock lock = CollectionTracking.arrayListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        PlainList list;
        try {
            Object obj = CollectionTracking.arrayListStats.poll();
            list = obj instanceof PlainList ? (PlainList) obj : null;
        } finally {
            lock.unlock();
        }
        if (list == null) {
            list = new PlainList(0, 0);
        }
        Trace.setCounter("cp.ar.alloc", CollectionTracking.arrayListIds.incrementAndGet());
        // A list drawn from recycleList was cleared there, and a new one starts empty, so in both
        // cases element ends up as the only item.
        list.add(element);
        return list;
    }

    public static PlainList obtainListFrom(Collection elements) {
        Preconditions.requireNonNull(elements, "elements");
        OwnerTrackingLock lock = CollectionTracking.arrayListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        PlainList list;
        try {
            Object obj = CollectionTracking.arrayListStats.poll();
            list = obj instanceof PlainList ? (PlainList) obj : null;
        } finally {
            lock.unlock();
        }
        if (list != null) {
            // A pooled list takes the elements through addAll, and a miss copies them through the
            // PlainList constructor. Both paths yield a list holding every element of the
            // collection, and an empty collection gives an empty list.
            list.addAll(elements);
            return list;
        }
        PlainList newList = new PlainList(elements);
        Trace.setCounter("cp.ar.alloc", CollectionTracking.arrayListIds.incrementAndGet());
        return newList;
    }

    /**
     * Same steps as obtainList, with hashMapCache guarding hashMapStats and the cp.hm.alloc
     * counter tracking new maps.
     */
    public static HashMap obtainMap() {
        OwnerTrackingLock lock = CollectionTracking.hashMapCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        HashMap map;
        try {
            Object obj = CollectionTracking.hashMapStats.poll();
            map = obj instanceof HashMap ? (HashMap) obj : null;
        } finally {
            lock.unlock();
        }
        if (map == null) {
            HashMap newMap = new HashMap();
            Trace.setCounter("cp.hm.alloc", CollectionTracking.hashMapIds.incrementAndGet());
            return newMap;
        }
        return map;
    }

    public static HashMap obtainMapFrom(Map map) {
        Preconditions.requireNonNull(map, "map");
        OwnerTrackingLock lock = CollectionTracking.hashMapCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        HashMap map2;
        try {
            Object obj = CollectionTracking.hashMapStats.poll();
            map2 = obj instanceof HashMap ? (HashMap) obj : null;
        } finally {
            lock.unlock();
        }
        if (map2 != null) {
            // putAll on a pooled map and the HashMap copy constructor both copy each mapping of
            // map. Neither path keeps a reference to the source map or changes it.
            map2.putAll(map);
            return map2;
        }
        HashMap newMap = new HashMap(map);
        Trace.setCounter("cp.hm.alloc", CollectionTracking.hashMapIds.incrementAndGet());
        return newMap;
    }

    /**
     * Same steps as obtainList, with hashSetCache, hashSetStats and the cp.hs.alloc counter.
     */
    public static HashSet obtainSet() {
        OwnerTrackingLock lock = CollectionTracking.hashSetCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        HashSet set;
        try {
            Object obj = CollectionTracking.hashSetStats.poll();
            set = obj instanceof HashSet ? (HashSet) obj : null;
        } finally {
            lock.unlock();
        }
        if (set == null) {
            HashSet newSet = new HashSet();
            Trace.setCounter("cp.hs.alloc", CollectionTracking.hashSetIds.incrementAndGet());
            return newSet;
        }
        return set;
    }

    public static HashSet obtainSetFrom(Collection elements) {
        Preconditions.requireNonNull(elements, "elements");
        OwnerTrackingLock lock = CollectionTracking.hashSetCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        HashSet set;
        try {
            Object obj = CollectionTracking.hashSetStats.poll();
            set = obj instanceof HashSet ? (HashSet) obj : null;
        } finally {
            lock.unlock();
        }
        if (set != null) {
            // Both paths drop duplicates as any HashSet does: elements [a, a, b] give a set of
            // size 2, whether pooled or new.
            set.addAll(elements);
            return set;
        }
        HashSet newSet = new HashSet(elements);
        Trace.setCounter("cp.hs.alloc", CollectionTracking.hashSetIds.incrementAndGet());
        return newSet;
    }

    /**
     * Same pattern as obtainList, for MutableLongSet. Here the polled object is cast directly, with
     * no type check.
     */
    public static MutableLongSet obtainArray() {
        OwnerTrackingLock lock = CollectionTracking.mutableListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        MutableLongSet arrayList;
        try {
            arrayList = (MutableLongSet) CollectionTracking.mutableListStats.poll();
        } finally {
            lock.unlock();
        }
        if (arrayList == null) {
            MutableLongSet newArray = new MutableLongSet();
            Trace.setCounter("cp.mls.alloc", CollectionTracking.mutableListIds.incrementAndGet());
            return newArray;
        }
        return arrayList;
    }

    public static MutableLongSet obtainArrayFrom(MutableLongSet elements) {
        Preconditions.requireNonNull(elements, "elements");
        OwnerTrackingLock lock = CollectionTracking.mutableListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        MutableLongSet arrayList;
        try {
            arrayList = (MutableLongSet) CollectionTracking.mutableListStats.poll();
        } finally {
            lock.unlock();
        }
        if (arrayList != null) {
            // A pooled set keeps the capacity it already has and grows as addAll needs.
            arrayList.addAll(elements);
            return arrayList;
        }
        // A new set is sized from the source's capacity before addAll, so the copy fits without
        // the table having to grow.
        MutableLongSet newArray = new MutableLongSet(elements.getCapacity());
        Trace.setCounter("cp.mls.alloc", CollectionTracking.mutableListIds.incrementAndGet());
        newArray.addAll(elements);
        return newArray;
    }

    public static void recycleList(PlainList list) {
        Preconditions.requireNonNull(list, "list");
        OwnerTrackingLock lock = CollectionTracking.arrayListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            // offer and clear both run while the lock is held, so no other thread can poll this
            // list before it is empty. When offer turns the list down it is not cleared, so the
            // caller's contents are left intact and the list is simply not pooled.
            if (CollectionTracking.arrayListStats.offer(list)) {
                list.clear();
            }
        } finally {
            lock.unlock();
        }
    }

    public static void recycleMap(HashMap map) {
        OwnerTrackingLock lock = CollectionTracking.hashMapCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            // Same offer-then-clear order under the lock as recycleList.
            if (CollectionTracking.hashMapStats.offer(map)) {
                map.clear();
            }
        } finally {
            lock.unlock();
        }
    }

    public static void recycleSet(HashSet set) {
        Preconditions.requireNonNull(set, "set");
        OwnerTrackingLock lock = CollectionTracking.hashSetCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            // Same offer-then-clear order under the lock as recycleList.
            if (CollectionTracking.hashSetStats.offer(set)) {
                set.clear();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same as recycleList, for MutableLongSet.
     */
    public static void recycleArray(MutableLongSet set) {
        Preconditions.requireNonNull(set, "set");
        OwnerTrackingLock lock = CollectionTracking.mutableListCache;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            if (CollectionTracking.mutableListStats.offer(set)) {
                set.clear();
            }
        } finally {
            lock.unlock();
        }
    }

    // Only reads the counter; its value is left as it is
    public static void resetListCounter() {
        AtomicLong counter = CollectionTracking.arrayListIds;
    }

    public static void resetMapCounter() {
        AtomicLong counter = CollectionTracking.arrayListIds;
    }

    public static void resetSetCounter() {
        AtomicLong counter = CollectionTracking.arrayListIds;
    }
    // ---- the same operations under the names their callers use ----

    /** Same as {@link #obtainSet()}. */
    public static HashSet obtainHashSet() {
        return obtainSet();
    }

    /** Same as {@link #obtainSetFrom(Collection)}. */
    public static HashSet obtainSet(Collection elements) {
        return obtainSetFrom(elements);
    }

    /** Same as {@link #obtainListFrom(Collection)}. */
    public static PlainList listFrom(Collection elements) {
        return obtainListFrom(elements);
    }

    /** Same as {@link #obtainMap()}, typed for the caller. */
    public static <K, V> HashMap<K, V> createMap() {
        // The cast to HashMap<K, V> is unchecked. The map carries no type arguments at runtime, so
        // K and V are whatever the caller names.
        return (HashMap<K, V>) obtainMap();
    }

    /** Same as {@link #obtainArrayFrom(MutableLongSet)}. */
    public static MutableLongSet obtainCopy(MutableLongSet elements) {
        return obtainArrayFrom(elements);
    }

    /** Same as {@link #recycleList(PlainList)}. */
    public static void recycle(PlainList list) {
        recycleList(list);
    }

    /** Same as {@link #recycleArray(MutableLongSet)}. */
    public static void recycle(MutableLongSet set) {
        recycleArray(set);
    }

    /** Same as {@link #recycleArray(MutableLongSet)}. */
    public static void recycleIdBuffer(MutableLongSet set) {
        recycleArray(set);
    }

    /** Same as {@link #recycleArray(MutableLongSet)}. */
    public static void recycleIdSet(MutableLongSet set) {
        recycleArray(set);
    }

    /** Same as {@link #recycleArray(MutableLongSet)}. */
    public static void recycleBuffer(MutableLongSet set) {
        recycleArray(set);
    }

    /** Same as {@link #recycleSet(HashSet)}. */
    public static void releaseSet(HashSet set) {
        recycleSet(set);
    }

    /** Same as {@link #recycleMap(HashMap)}. */
    public static void releaseMap(HashMap map) {
        recycleMap(map);
    }
}
