package app.buffer;

import java.util.Arrays;

/**
 * Media infos by media id: an open-addressing table whose slots the media store source walks
 * directly. keys and values hold the slots; metadata holds one byte a slot, eight to a long:
 * 0x80 for an empty slot, 0xFE for a removed one, 0xFF for the end marker after the last slot,
 * and below 0x80 (the low seven bits of the id's hash) for a slot in use. The slot count is
 * always one less than a power of two, so the last metadata group reads seven slots.
 */
public final class MediaExtras {
    /**
     * Eight EMPTY bytes in one long, so a filled metadata array marks every slot empty.
     */
    private static final long ALL_EMPTY = 0x8080808080808080L;
    private static final int EMPTY = 0x80;
    private static final int DELETED = 0xFE;
    private static final int SENTINEL = 0xFF;

    public long[] metadata;
    public long[] keys;
    public Object[] values;
    private int capacity;
    private int size;
    // Empty slots that may still be filled before the table is rebuilt.
    private int growthLimit;

    public MediaExtras() {
        this(6);
    }

    public MediaExtras(int initialCapacity) {
        // Leaves room for initialCapacity entries at seven eighths load: the default 6 gives
        // capacity 7, and 100 gives needed 115 and capacity 127.
        int needed = Math.max(7, initialCapacity + initialCapacity / 7 + 1);
        int capacity = 7;
        while (capacity < needed) {
            capacity = capacity * 2 + 1;
        }
        initializeStorage(capacity);
    }

    private void initializeStorage(int capacity) {
        this.capacity = capacity;
        this.size = 0;
        this.keys = new long[capacity];
        this.values = new Object[capacity];
        // Includes the sentinel byte at index capacity; capacity 7 gives 2 longs.
        this.metadata = new long[(capacity + 1) / 8 + 1];
        Arrays.fill(this.metadata, ALL_EMPTY);
        writeMetadata(capacity, SENTINEL);
        // At most seven eighths of the slots are used before the table grows, and at least one
        // slot always stays empty so that every probe ends.
        this.growthLimit = capacity == 7 ? 6 : capacity - capacity / 8;
    }

    private int readMetadata(int index) {
        // index >> 3 picks the long, and (index & 7) * 8 the byte; index 10 reads bits 16 to 23 of
        // metadata[1].
        return (int) (this.metadata[index >> 3] >>> ((index & 7) << 3)) & 0xFF;
    }

    private void writeMetadata(int index, int value) {
        int shift = (index & 7) << 3;
        long[] metadata = this.metadata;
        metadata[index >> 3] = (metadata[index >> 3] & ~(0xFFL << shift)) | ((long) value << shift);
    }

    private static int hash(long key) {
        // The low seven bits become the metadata byte, and the bits from 7 up pick the first slot.
        int h = Long.hashCode(key) * 0xCC9E2D51;
        return h ^ (h << 16);
    }

    private int findKeyIndex(long key) {
        int h = hash(key);
        // capacity is 2^n - 1, so the mask stays in 0..capacity. Landing on capacity hits the
        // sentinel, whose 0xFF matches neither empty nor in use, so the probe steps on to 0.
        int index = (h >>> 7) & this.capacity;
        // capacity + 1 steps visit every slot once, the sentinel included.
        for (int probes = 0; probes <= this.capacity; probes++) {
            int slot = readMetadata(index);
            if (slot == EMPTY) {
                return -1;
            }
            // Removed slots still hold their old key, so the metadata byte is checked before the
            // key.
            if (slot < 0x80 && this.keys[index] == key) {
                return index;
            }
            index = (index + 1) & this.capacity;
        }
        return -1;
    }

    /**
     * The slot of key, marked in use: its existing slot, or a free one (the table grows first
     * when it is full). The caller writes keys[index] and values[index].
     */
    public int findInsertIndex(long key) {
        int existing = findKeyIndex(key);
        if (existing >= 0) {
            return existing;
        }
        int h = hash(key);
        int index = (h >>> 7) & this.capacity;
        while (true) {
            int slot = readMetadata(index);
            // A removed slot is reused before any empty one further on. Reusing it leaves
            // growthLimit alone, since that slot was counted when first filled.
            if (slot == EMPTY || slot == DELETED) {
                // The last empty slot is never filled: the table is rebuilt and the insert starts
                // again on it.
                if (slot == EMPTY && this.growthLimit == 0) {
                    rebuild();
                    return findInsertIndex(key);
                }
                if (slot == EMPTY) {
                    this.growthLimit--;
                }
                // Only seven bits are kept, so the byte stays below 0x80 and reads as in use.
                writeMetadata(index, h & 0x7F);
                this.keys[index] = key;
                this.size++;
                return index;
            }
            index = (index + 1) & this.capacity;
        }
    }

    // Grows the table when it is more than half used, and otherwise only drops removed slots.
    private void rebuild() {
        long[] oldMetadata = this.metadata;
        long[] oldKeys = this.keys;
        Object[] oldValues = this.values;
        int oldCapacity = this.capacity;
        // Example: capacity 15 with 8 entries grows to 31. With 3 entries it stays 15, and its
        // removed slots become empty again.
        int newCapacity = this.size * 2 >= oldCapacity ? oldCapacity * 2 + 1 : oldCapacity;
        initializeStorage(newCapacity);
        for (int i = 0; i < oldCapacity; i++) {
            // this.metadata already holds the new table, so the old bytes are read by hand.
            int slot = (int) (oldMetadata[i >> 3] >>> ((i & 7) << 3)) & 0xFF;
            if (slot < 0x80) {
                int index = findInsertIndex(oldKeys[i]);
                // findInsertIndex places only the key; the value is moved here.
                this.values[index] = oldValues[i];
            }
        }
    }

    public Object get(long key) {
        int index = findKeyIndex(key);
        // An absent key and a key mapped to null both give null; containsKey tells them apart.
        return index >= 0 ? this.values[index] : null;
    }

    /** Same as {@link #get(long)}. */
    public Object d(long key) {
        return get(key);
    }

    /** Same as {@link #get(long)}. */
    public Object getUnsafe(long key) {
        return get(key);
    }

    public boolean containsKey(long key) {
        return findKeyIndex(key) >= 0;
    }

    /** Puts value under key and returns the value it replaced, if any. */
    public Object put(long key, Object value) {
        int index = findInsertIndex(key);
        // A fresh or reused slot holds null, since remove and new storage leave values null.
        Object previous = this.values[index];
        this.keys[index] = key;
        this.values[index] = value;
        return previous;
    }

    /** Removes key and returns its value, if it was there. */
    public Object remove(long key) {
        int index = findKeyIndex(key);
        if (index < 0) {
            return null;
        }
        Object previous = this.values[index];
        // Marked removed, not empty, so probes still reach keys placed past this slot. growthLimit
        // is not given back.
        writeMetadata(index, DELETED);
        this.values[index] = null;
        this.size--;
        return previous;
    }

    public void clear() {
        // Keeps the current capacity; a grown table does not shrink here.
        initializeStorage(this.capacity);
    }

    public int getSize() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public boolean isNotEmpty() {
        return this.size != 0;
    }
}
