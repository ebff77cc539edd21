/*
 * Keeps two parallel lists, media items and their keys, where each key is the getKey of the item
 * at the same index. An instance can be released once, optionally into a static pool that holds at
 * most 32 sets.
 */
package app.media2;

import app.collection.PlainList;
import app.core.Refreshable;
import app.event.ListChangeInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PooledMediaSet extends ListChangeInfo implements Refreshable {
    public static final int POOL_ITEMS = 32;
    public static final PlainList POOL = new PlainList(32, 0, 0);
    public boolean recycled = false;
    public final PlainList<MediaInfo2> items = new PlainList<>(0, 0);
    public final PlainList<MediaKey> keys = new PlainList<>(0, 0);

    /**
     * The first call marks the set recycled, empties both lists and, if asked to and the pool
     * holds fewer than 32 entries, adds the set to POOL; it returns true in both cases. While
     * recycled stays true, later calls do nothing and return false, so the same set cannot be
     * pooled twice.
     */
    public final boolean release(boolean returnToPool) {
        boolean released;
        if (!this.recycled) {
            this.recycled = true;
            this.keys.clear();
            this.items.clear();
            if (returnToPool && POOL.size() < POOL_ITEMS) {
                label25:
                {
                    POOL.add(this);
                    released = true;
                    break label25;
                }
            }

            released = true;
        } else {
            released = false;
        }

        return released;
    }

    @Override
    public void refresh() {
        // Refreshing releases the set and offers it back to the pool.
        this.release(true);
    }

    public final void addAll(Iterable iterable) {
        // For a Collection, key capacity is reserved up front and the items are copied in one
        // call. Keys are then read by index for a List, or through an iterator otherwise.
        if (iterable instanceof Collection) {
            PlainList plainList = this.keys;
            plainList.ensureCapacity(((Collection)iterable).size());
            this.items.addAll((Collection)iterable);
            if (iterable instanceof List) {
                int size = ((Collection)iterable).size();
                for (int i = 0; i < size; ++i) {
                    plainList.add(((MediaInfo2)((List)iterable).get(i)).getKey());
                }
            } else {
                Iterator iterator = ((Collection)iterable).iterator();
                while (iterator.hasNext()) {
                    this.keys.add(((MediaInfo2)iterator.next()).getKey());
                }
            }
        } else {
            // Any other iterable is walked once, adding each key and item together so the two
            // lists stay aligned.
            for (MediaInfo2 mediaInfo : (Iterable<MediaInfo2>) iterable) {
                this.keys.add(mediaInfo.getKey());
                this.items.add(mediaInfo);
            }
        }
    }
}
