/*
 * Size-bounded least-recently-used cache that maps keys through a HashMap to nodes of a doubly
 * linked list; head is the most recently used entry and tail is the next to evict. currentSize is
 * the sum of each node's stamp, which is the size that sizeOf reported when the value was stored.
 * Removed nodes go onto a free list linked through next, and later puts reuse them. clear, get,
 * put and removeByMediaKey take the lock, while moveToHead, unlink and recycle change the list
 * without locking and expect the caller to hold it.
 */
package app.media2;

import android.os.Trace;

import app.collection.Node;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.TypeIntrinsics;
import app.task.OwnerTrackingLock;
import app.util.StringFormatter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class SizedLruCache {
    public final HashMap map;
    public final OwnerTrackingLock lock;
    /**
     * Singly linked through next; recycled nodes hold no value or key.
     */
    public volatile Node freeList;
    public volatile long currentSize;
    public volatile Node head;
    public volatile Node tail;
    /**
     * The constructor rejects zero, and a value whose size exceeds a non-negative maxSize is never
     * stored.
     */
    public final long maxSize;
    /**
     * Returns the size of a value as a Number; its long value is what the entry counts against
     * maxSize.
     */
    public final Function1 sizeOf;

    public SizedLruCache(long maxSize, Function1 sizeOf) {
        this.maxSize = maxSize;
        this.sizeOf = sizeOf;
        this.map = new HashMap();
        this.lock = new OwnerTrackingLock(true);
        if (maxSize == 0) {
            throw new IllegalArgumentException(StringFormatter.concat("Invalid capacity: ", maxSize));
        }
    }

    public final void clear() {
        OwnerTrackingLock lock = this.lock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            this.map.clear();
            // The chain is detached from head and tail first. Each node's next is then saved
            // before the node is recycled, because recycle overwrites next.
            Node node = this.head;
            this.head = null;
            this.tail = null;
            while (node != null) {
                Node next = node.next;
                recycle(node);
                node = next;
            }
            this.currentSize = 0;
        } finally {
            lock.unlock();
        }
    }

    // Bit 0 of flags leaves the entry's recency untouched.
    public final Object get(MediaContentCacheKey key, long flags) {
        OwnerTrackingLock lock = this.lock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        Object value;
        try {
            Node node = (Node) this.map.get(key);
            if (node == null) {
                value = null;
            } else {
                if ((flags & 1) == 0) {
                    moveToHead(node);
                }
                value = node.value;
            }
        } finally {
            lock.unlock();
        }
        return value;
    }

    public final void moveToHead(Node node) {
        // Takes the node out of its place and pushes it onto the head, leaving currentSize
        // unchanged. If the node is the tail, the tail first moves to its predecessor.
        if (this.head != node) {
            if (this.tail == node) {
                this.tail = node.prev;
            }
            Node other = node.prev;
            if (other != null) {
                other.next = node.next;
            }
            other = node.next;
            if (other != null) {
                other.prev = node.prev;
            }
            node.prev = null;
            node.next = this.head;
            other = this.head;
            if (other != null) {
                other.prev = node;
            }
            this.head = node;
        }
    }

    public final boolean put(Object key, Object value) {
        long size = ((Number) this.sizeOf.invoke(value)).longValue();
        long maxSize = this.maxSize;
        // An oversized value is rejected before locking and leaves the cache as it was; for
        // example, with maxSize 100 a value of size 150 returns false.
        if (0 <= maxSize && maxSize < size) {
            return false;
        }
        OwnerTrackingLock lock = this.lock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            Node node = (Node) this.map.get(key);
            if (node != null) {
                // Storing a value equal to the current one only refreshes its recency.
                if (Preconditions.areEqual(node.value, value)) {
                    moveToHead(node);
                    return true;
                }
                // A different value for the same key removes the old node first, so its size has
                // left currentSize before eviction is measured.
                this.map.remove(key);
                unlink(node);
                recycle(node);
            }
            // Evicts from the tail until the new value fits, saving each node's prev before unlink
            // clears it. For example, with maxSize 100, currentSize 90 and a new size of 30, limit
            // is 70, so tail entries go until at most 70 remains.
            long limit = this.maxSize - size;
            Node prev;
            for (Node evicted = this.tail; this.currentSize > limit && evicted != null; evicted = prev) {
                prev = evicted.prev;
                HashMap map = this.map;
                Object evictedKey = evicted.payload;
                TypeIntrinsics.asMutableMap(map);
                map.remove(evictedKey);
                unlink(evicted);
                recycle(evicted);
            }
            Node entry;
            // A node from the free list is reused when one exists; otherwise a new node is
            // allocated.
            if (this.freeList != null) {
                entry = this.freeList;
                Preconditions.checkNotNull(entry);
                this.freeList = entry.next;
                entry.next = null;
            } else {
                entry = new Node();
            }
            entry.value = value;
            // stamp keeps the size so that unlink can subtract exactly what was added.
            entry.stamp = size;
            entry.payload = key;
            this.map.put(key, entry);
            if (this.tail == null) {
                this.tail = entry;
            }
            entry.next = this.head;
            Node oldHead = this.head;
            if (oldHead != null) {
                oldHead.prev = entry;
            }
            this.head = entry;
            this.currentSize += size;
        } finally {
            lock.unlock();
        }
        return true;
    }

    public final void recycle(Node node) {
        // Clearing value and key drops the cache's references. stamp is left in place and
        // overwritten when the node is reused.
        node.value = null;
        node.payload = null;
        node.prev = null;
        node.next = this.freeList;
        this.freeList = node;
    }

    public final boolean removeByMediaKey(MediaKey mediaKey) {
        Preconditions.checkParameter(mediaKey, "mediaKey");
        OwnerTrackingLock lock = this.lock;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        boolean removed;
        try {
            removed = false;
            Node next;
            // Walks the whole list, saving next before a node is unlinked, and removes every entry
            // whose MediaContentCacheKey holds an equal media key; it returns true if at least one
            // entry was removed.
            for (Node node = this.head; node != null; node = next) {
                next = node.next;
                Object payload = node.payload;
                Preconditions.checkNotNull(payload);
                Preconditions.checkNotNull(node.value);
                if (Preconditions.areEqual(((MediaContentCacheKey) payload).mediaKey, mediaKey)) {
                    HashMap map = this.map;
                    Object key = node.payload;
                    TypeIntrinsics.asMutableMap(map);
                    map.remove(key);
                    unlink(node);
                    recycle(node);
                    removed = true;
                }
            }
        } finally {
            lock.unlock();
        }
        return removed;
    }

    public final void unlink(Node node) {
        // Detaches the node, moving head or tail past it when needed, and subtracts its stamp from
        // currentSize. The caller must remove the map entry separately.
        if (this.head == node) {
            this.head = node.next;
        }
        if (this.tail == node) {
            this.tail = node.prev;
        }
        Node other = node.prev;
        if (other != null) {
            other.next = node.next;
        }
        other = node.next;
        if (other != null) {
            other.prev = node.prev;
        }
        node.prev = null;
        node.next = null;
        this.currentSize -= node.stamp;
    }
}
