/*
 * RecycledViewPool that keeps its own per-type holder lists in a SparseArray and per-type
 * capacities in an int map, without calling the base class storage. Holders are kept only while
 * the pool is open and their type's capacity is above zero, and lowering a capacity trims that
 * type's list from the end. After close, lookups return null, puts are ignored and the pooled
 * holders that implement Closeable have been closed.
 */
package app.gallery.ui;

import android.util.SparseArray;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.recyclerview.widget.RecyclerView.RecycledViewPool;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.collections.CollectionsKt;
import androidx.collection.MutableIntIntMap;

/**
 * Recycled view pool with a capacity per view type; closing it closes the pooled holders.
 */
public final class ViewScrapPool extends RecycledViewPool implements Closeable {

    public boolean closed;

    /**
     * A type with no entry counts as capacity 0, so holders of a type never given a capacity are
     * never kept.
     */
    public final MutableIntIntMap scrapCapacities = new MutableIntIntMap();

    public final SparseArray scrapLists = new SparseArray();

    @Override
    public final ViewHolder getRecycledView(int i) {
        if (this.closed) {
            return null;
        }
        // Holders come off the end of the list, last in first out; a missing or empty list gives
        // null.
        ArrayList list = (ArrayList) this.scrapLists.get(i, null);
        if (list != null) {
            return (ViewHolder) CollectionsKt.removeLastOrNull(list);
        }
        return null;
    }

    @Override
    public final void putRecycledView(ViewHolder viewHolder) {
        if (viewHolder != null) {
            // Passes the holder's own type as the expected type, so the type check in putScrap
            // always passes on this path.
            putScrap(viewHolder, viewHolder.getItemViewType());
        }
    }

    /** The pool's own capacity per type (MediaGridFragment sizes its pools by this name). */
    @Override
    public final void setMaxRecycledViews(int viewType, int max) {
        setScrapCapacity(viewType, max);
    }

    @Override
    public final int getRecycledViewCount(int viewType) {
        ArrayList list = (ArrayList) this.scrapLists.get(viewType, null);
        return list != null ? list.size() : 0;
    }

    @Override
    public final void close() throws IOException {
        // Only the first close does any work; later calls return at once.
        if (!this.closed) {
            this.closed = true;
            SparseArray sparseArray = this.scrapLists;
            int size = sparseArray.size();
            for (int i = 0; i < size; i++) {
                ArrayList list = (ArrayList) sparseArray.valueAt(i);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    Closeable closeable = null;
                    // Holders that do not implement Closeable are simply dropped when the list is
                    // cleared.
                    if (next instanceof Closeable) {
                        closeable = (Closeable) next;
                    }
                    if (closeable != null) {
                        // An IOException here stops the loop and propagates, with closed already
                        // true and the remaining holders still in their lists.
                        closeable.close();
                    }
                }
                list.clear();
            }
            sparseArray.clear();
        }
    }

    public final void putScrap(ViewHolder scrap, int oldItemViewType) {
        if (!this.closed) {
            int i = scrap.getItemViewType();
            // A negative current type skips the check; otherwise the holder is dropped unless its
            // current type equals oldItemViewType, so a holder of type 3 offered under type 5 is
            // not kept.
            if (i >= 0) {
                if (!(i == oldItemViewType)) {
                    return;
                }
            }
            MutableIntIntMap capacities = this.scrapCapacities;
            int e = capacities.findKeyIndex(oldItemViewType);
            int i2 = 0;
            if (e >= 0) {
                i2 = capacities.values[e];
            }
            if (i2 > 0) {
                SparseArray sparseArray = this.scrapLists;
                ArrayList list = (ArrayList) sparseArray.get(oldItemViewType, null);
                if (list == null) {
                    list = new ArrayList<>(i2);
                    sparseArray.put(oldItemViewType, list);
                }
                // At capacity the holder is discarded without notice; with capacity 2 and two
                // holders stored, a third put keeps nothing.
                if (list.size() < i2) {
                    list.add(scrap);
                }
            }
        }
    }

    public final void setScrapCapacity(int i, int i2) {
        // Negative sizes throw; zero is allowed and empties the type's list.
        if (i2 < 0) {
            throw new IllegalArgumentException("Invalid size: " + i2 + ".");
        }
        MutableIntIntMap capacities = this.scrapCapacities;
        int e = capacities.findKeyIndex(i);
        int i3 = 0;
        if (e >= 0) {
            i3 = capacities.values[e];
        }
        // An unchanged capacity does nothing; a lower one drops holders from the end until the
        // list fits, so five stored and a new capacity of 2 keeps the first two, and the dropped
        // holders are not closed.
        if (i3 != i2) {
            capacities.put(i, i2);
            ArrayList list = (ArrayList) this.scrapLists.get(i, null);
            if (list != null) {
                while (list.size() > i2) {
                    CollectionsKt.removeLastOrNull(list);
                }
            }
        }
    }
}
