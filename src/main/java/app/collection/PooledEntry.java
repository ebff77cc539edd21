/*
 * A read-only map entry that can be returned to one shared pool of up to 128 instances for reuse.
 * refresh clears key and value, then adds the entry to POOL while holding LOCK, but only if the
 * pool has room. A null key or value marks the entry as recycled, so getKey and getValue throw
 * IllegalStateException afterwards. setValue always throws, whatever state the entry is in.
 */
package app.collection;

import app.core.Refreshable;
import kotlin.jvm.internal.markers.KMappedMarker;
import app.task.OwnerTrackingLock;

import android.os.Trace;

import java.util.AbstractCollection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PooledEntry implements Map.Entry, Refreshable, KMappedMarker {
    public volatile Object value;
    public volatile Object key;

    @Override
    public final void refresh() {
        try {
            // A null key means the entry was already recycled. Returning early keeps a second
            // refresh from adding the same entry to the pool twice.
            if (this.key == null) {
                return;
            }
            this.key = null;
            this.value = null;
            // LOCK is taken before the pool is read and released in finally, so the size check and
            // the add happen as one step.
            OwnerTrackingLock lock = LOCK;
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
                AbstractCollection pool = POOL;
                // Once 128 entries are pooled, further entries are not added and are left for the
                // garbage collector.
                if (pool.size() < 128) {
                    pool.add(this);
                }
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object getKey() {
        Object current = this.key;
        // The recycled check relies on null, so an entry whose key was never set also reads as
        // recycled.
        if (current == null) {
            throw new IllegalStateException("The entry has been recycled.");
        } else {
            return current;
        }
    }

    @Override
    public final Object getValue() {
        Object current = this.value;
        // A null value reads as recycled even when the key is still set.
        if (current == null) {
            throw new IllegalStateException("The entry has been recycled.");
        } else {
            return current;
        }
    }

    @Override
    public final Object setValue(Object newValue) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Shared by every entry and read or changed only while LOCK is held in refresh.
     */
    public static final PlainList POOL = new PlainList(128, 0, 0);
    public static final OwnerTrackingLock LOCK = new OwnerTrackingLock(true);

    // Rethrows checked exceptions from lock acquisition without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
