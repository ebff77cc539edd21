package app.protobuf;

import app.collection.PooledEntry;

import java.util.List;

/**
 * Empties the shared buffers of pooled entries (see {@link TraceKeyUtils}) once their content has
 * been handed on: each pooled entry goes back to the pool, then the list is cleared, so the next
 * user starts from an empty buffer.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** Recycles the pooled entries of the list and clears it. */
    public static void clear(List list) {
        // size is read once, so refresh must not add to or remove from the list.
        for (int i = 0, size = list.size(); i < size; i++) {
            Object item = list.get(i);
            // Items that are not PooledEntry are not recycled; clear only drops them.
            if (item instanceof PooledEntry) {
                ((PooledEntry) item).refresh();
            }
        }
        // The list is cleared only after every pooled entry has been recycled.
        list.clear();
    }

    /** Same as {@link #clear(List)}. */
    public static void release(List list) {
        clear(list);
    }

    /** Same as {@link #clear(List)}. */
    public static void clearList(List list) {
        clear(list);
    }

    /** Same as {@link #clear(List)}. */
    public static void releaseEntries(List list) {
        clear(list);
    }
}
