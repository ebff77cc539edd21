package app.protobuf;

import app.collection.PooledEntry;
import app.collection.PlainList;
import app.task.OwnerTrackingLock;

/**
 * Key/value entries (media extras to write, names with their counts, ...) taken from the shared
 * pool of {@link PooledEntry}: a recycled entry is reused when the pool holds one. An entry goes
 * back to the pool through its {@code refresh()} (see {@link ListUtils}), after which it must not
 * be read any more. Neither the key nor the value may be null: a null reads as "recycled".
 */
public final class TraceKeyUtils {

    private TraceKeyUtils() {
    }

    /** An entry of the key and the value, from the pool when it holds one. */
    public static PooledEntry createEntry(Object key, Object value) {
        // Both checks run before the lock is taken, so a rejected call leaves the pool untouched.
        // A null key or value would later read as recycled.
        Preconditions.requireNonNull(key, "key");
        Preconditions.requireNonNull(value, "value");
        PooledEntry entry = null;
        OwnerTrackingLock lock = PooledEntry.LOCK;
        lock.lock();
        try {
            PlainList pool = PooledEntry.POOL;
            // Taking the last element keeps removal cheap. The lock guards only the list; the
            // entry is filled in outside it.
            if (!pool.isEmpty()) {
                entry = (PooledEntry) pool.remove(pool.size() - 1);
            }
        } finally {
            lock.unlock();
        }
        // When the pool is empty a fresh entry is made, and it joins the pool only once refreshed.
        if (entry == null) {
            entry = new PooledEntry();
        }
        entry.key = key;
        entry.value = value;
        return entry;
    }

    /** Same as {@link #createEntry(Object, Object)}. */
    public static PooledEntry makeEntry(Object key, Object value) {
        return createEntry(key, value);
    }

    /** Same as {@link #createEntry(Object, Object)}. */
    public static PooledEntry create(Object key, Object value) {
        return createEntry(key, value);
    }

    /** An entry of a location name and the number of media taken there. */
    public static PooledEntry forLocation(String locationName, int count) {
        return createEntry(locationName, count);
    }

    /** An entry of a scene and the number of media showing it. */
    public static PooledEntry forScene(Object scene, int count) {
        return createEntry(scene, count);
    }
}
