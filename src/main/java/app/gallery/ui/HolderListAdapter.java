/*
 * A RecyclerView adapter over a ChangeAwareList that turns list-change events into RecyclerView
 * notifications and keeps a weak map from each bound element to the holder showing it. The
 * constructor subscribes to LIST_CHANGED events, and bindHolder and unbindHolder keep holderCache
 * in step as RecyclerView binds and recycles holders. The lookup methods search laid-out children
 * and then that cache. close unsubscribes, closes an owned list copy and any Closeable cached
 * holders. finalize posts a DispatchRunnable to the handler when close was never called.
 */
package app.gallery.ui;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ChangeKeys;
import app.collection.ListChange;
import app.media2.ReadOnlyList;
import app.collection.ChangeAwareList;
import app.entry.callbacks.DispatchRunnable;
import app.gallery.filter.FunctionReferenceAdapter;
import app.task.Condition;
import app.task.ThreadLocalHolder;
import app.util.EventSubscriptions;

import app.protobuf.Preconditions;

import com.taltato.gallery.view.SpannedGridLayoutManager;

import kotlin.jvm.functions.Function1;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;


import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class HolderListAdapter extends Adapter implements Closeable, Condition {
    public final Handler handler;
    /**
     * Ends the list-changed subscription when closed; close does this at most once.
     */
    public final Closeable listSubscription;
    public final ChangeAwareList list;
    /**
     * True only when the constructor made its own copy of the list, which close then closes.
     */
    public final boolean ownsList;
    /**
     * Element to WeakReference of its holder. Entries whose holder has been collected are removed
     * lazily by the lookup loops, and close clears the whole map.
     */
    public final HashMap holderCache = new HashMap();
    public RecyclerView recyclerView;
    /**
     * A reused two-slot buffer for findVisibleLineRange, so repeated lookups do not allocate.
     */
    public int[] spanRange;
    /**
     * Set by close; from then on getItemCount reports 0.
     */
    public boolean closed;

    public HolderListAdapter(ChangeAwareList list) {
        ThreadLocal threadLocal = ThreadLocalHolder.local;
        this.handler = Preconditions.createHandler();
        ChangeAwareList readOnlyList = list;
        // A copyable, closeable source is replaced by a copy that this adapter owns and closes.
        if ((list instanceof ReadOnlyList) && (list instanceof Closeable)) {
            readOnlyList = ((ReadOnlyList) list).copy();
            this.ownsList = true;
        } else {
            this.ownsList = false;
        }

        this.list = readOnlyList;
        // The FunctionReferenceAdapter is built with this adapter and the name onListChanged, so
        // list events reach onListChanged and from there dispatchEvent.
        this.listSubscription = EventSubscriptions.subscribe(readOnlyList, ChangeKeys.LIST_CHANGED,
                new FunctionReferenceAdapter(1, this, HolderListAdapter.class, "onListChanged",
                        "onListChanged(Lcom/taltato/gallery/util/ListChangedEventArgs;)V", 6));
    }

    /**
     * Returns the holder bound to position, or null. It checks the first child, then
     * RecyclerView's own lookup, then the cache unless skipCache is set. With no RecyclerView
     * attached it returns null without looking in the cache.
     */
    public final BindingHolder findHolderAt(int position, boolean skipCache) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            if (view.getChildCount() > 0) {
                ViewHolder first = view.getChildViewHolder(view.getChildAt(0));
                if (first != null) {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    SpannedGridLayoutManager manager = layoutManager instanceof SpannedGridLayoutManager
                            ? (SpannedGridLayoutManager) layoutManager : null;
                    int maxDistance;
                    if (manager != null) {
                        int[] range = this.spanRange;
                        if (range == null) {
                            range = new int[2];
                            this.spanRange = range;
                        }
                        manager.findVisibleLineRange(range);
                        maxDistance = Math.max(1, range[1] - range[0] + 1) * manager.spanCount;
                    } else {
                        // -1 turns off the distance check for any other layout manager.
                        maxDistance = -1;
                    }

                    // Positions farther than the visible lines can hold are not laid out.
                    if (maxDistance >= 0 && Math.abs(position - first.getBindingAdapterPosition()) + 1 > maxDistance) {
                        return null;
                    }

                    // A match on the first child that is not a BindingHolder returns null without
                    // trying the other lookups.
                    if (first.getBindingAdapterPosition() == position) {
                        if (first instanceof BindingHolder) {
                            return (BindingHolder) first;
                        }
                        return null;
                    }
                }

                ViewHolder holder = view.findViewHolderForAdapterPosition(position);
                BindingHolder bindingHolder = holder instanceof BindingHolder ? (BindingHolder) holder : null;
                if (bindingHolder != null) {
                    return bindingHolder;
                }
            }

            // Also reached when the RecyclerView has no children.
            if (!skipCache) {
                Iterator iterator = this.holderCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    BindingHolder cached = (BindingHolder) ((WeakReference) ((Map.Entry) iterator.next()).getValue()).get();
                    if (cached != null) {
                        if (cached.getBindingAdapterPosition() == position) {
                            return cached;
                        }
                        continue;
                    }
                    // The holder was collected, so its stale entry is removed during the scan.
                    iterator.remove();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first BindingHolder that satisfies predicate. It checks visible children in
     * order, then the cache, which is searched even with no RecyclerView attached. predicate must
     * return a Boolean, or the cast throws.
     */
    public final BindingHolder findHolder(Function1 predicate) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                ViewHolder child = view.getChildViewHolder(view.getChildAt(i));
                if (child != null) {
                    BindingHolder holder = (child instanceof BindingHolder) ? (BindingHolder) child : null;
                    if (holder != null && (Boolean) predicate.invoke(holder)) {
                        return (BindingHolder) child;
                    }
                }
            }
        }

        Iterator iterator = this.holderCache.entrySet().iterator();
        while (iterator.hasNext()) {
            BindingHolder cached = (BindingHolder) ((WeakReference) ((Map.Entry) iterator.next()).getValue()).get();
            if (cached != null) {
                if ((Boolean) predicate.invoke(cached)) {
                    return cached;
                }
                continue;
            }
            iterator.remove();
        }

        return null;
    }

    /**
     * Visits only cached holders, not laid-out children that are missing from the cache, and
     * prunes collected entries as it goes.
     */
    public final void forEachHolder(Function1 action) {
        Iterator iterator = this.holderCache.entrySet().iterator();
        while (iterator.hasNext()) {
            BindingHolder cached = (BindingHolder) ((WeakReference) ((Map.Entry) iterator.next()).getValue()).get();
            if (cached != null) {
                action.invoke(cached);
                continue;
            }
            iterator.remove();
        }
    }

    @Override
    public final void close() throws IOException {
        // Passes this adapter, whose test checks that the caller is on the handler's looper
        // thread.
        Preconditions.verifyThread(this);
        // Repeated calls do nothing after the first.
        if (!closed) {
            this.closed = true;
            this.listSubscription.close();
            if (this.ownsList) {
                ChangeAwareList ownedList = this.list;
                if (ownedList instanceof Closeable) {
                    ((Closeable) ownedList).close();
                }
            }

            HashMap cache = this.holderCache;
            if (!cache.isEmpty()) {
                // If a holder's close throws, the exception leaves the cache uncleared while
                // closed is already true.
                for (Object value : cache.values()) {
                    Object holder = ((WeakReference) value).get();
                    Closeable closeable = holder instanceof Closeable ? (Closeable) holder : null;
                    if (closeable != null) {
                        closeable.close();
                    }
                }
                cache.clear();
            }
        }
    }

    @Override
    public final void finalize() {
        // Only an adapter that was never closed posts work to the handler from the finalizer
        // thread.
        if (!closed) {
            DispatchRunnable runnable = new DispatchRunnable(29, this);
            this.handler.post(runnable);
        }
    }

    @Override
    public final boolean test() {
        // True when called on the looper thread of the handler created in the constructor.
        return this.handler.getLooper().isCurrentThread();
    }

    @Override
    public final int getItemCount() {
        if (closed) {
            return 0;
        }
        return this.list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Every holder this adapter sees is assumed to be a BindingHolder; any other type makes
        // the cast throw.
        this.unbindHolder((BindingHolder) holder);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // After detach, findHolderAt returns null and findHolder searches only the cache.
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.bindHolder((BindingHolder) holder, position);
    }

    /** Rebinds one visible holder in place ({@link #bindHolder}), under the name the adapters call. */
    public final void refreshHolder(BindingHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Removes the holder's old element from the cache only if that entry still points to this
     * holder, so another holder now showing that element keeps its entry. The new item is then
     * mapped to this holder. Equal items share one key, so the last one bound wins.
     */
    public void bindHolder(BindingHolder holder, int position) {
        Object element = holder.element;
        HashMap cache = this.holderCache;
        if (element != null) {
            Reference reference = (WeakReference) cache.get(element);
            if (Objects.equals(reference != null ? (BindingHolder) reference.get() : null, holder)) {
                cache.remove(element);
            }
        }

        Object item = this.list.get(position);
        holder.setElement(item);
        cache.put(item, new WeakReference<>(holder));
    }

    /** The bound holders by element ({@link #holderCache}), typed for the fragments that walk it. */
    @SuppressWarnings("unchecked")
    public final HashMap<Object, WeakReference<BindingHolder>> getHolderReferences() {
        return (HashMap<Object, WeakReference<BindingHolder>>) this.holderCache;
    }

    /**
     * The list-changed handler the subscription calls. Java adapters override {@link #dispatchEvent}
     * and Kotlin adapters override this; both end in dispatchEvent's default handling.
     */
    public void onListChanged(ListChange e) {
        dispatchEvent(e);
    }

    public void dispatchEvent(ListChange e) {
        int oldIndex = e.oldIndex;
        int newIndex = e.newIndex;
        int count = e.count;
        // Ordinal 0 inserts at newIndex, 2 removes at oldIndex, 4 moves, 6 marks changed, and 7
        // refreshes everything. Any other ordinal sends no notification.
        switch (e.type.ordinal()) {
            case 0:
                notifyItemRangeInserted(newIndex, count);
                return;
            case 2:
                notifyItemRangeRemoved(oldIndex, count);
                return;
            case 4:
                // A move of more than one item sends no notification at all.
                if (count == 1) {
                    notifyItemMoved(oldIndex, newIndex);
                }
                return;
            case 6:
                // A null payload makes RecyclerView rebind those items in full.
                notifyItemRangeChanged(newIndex, count, null);
                return;
            case 7:
                notifyDataSetChanged();
                return;
        }
    }

    public void unbindHolder(BindingHolder holder) {
        Object element = holder.element;
        if (element != null) {
            HashMap cache = this.holderCache;
            Reference reference = (WeakReference) cache.get(element);
            // The same ownership check as in bindHolder, so recycling a stale holder does not drop
            // the entry of the holder that now shows this element.
            if (Objects.equals(reference != null ? (BindingHolder) reference.get() : null, holder)) {
                cache.remove(element);
            }
        }

        holder.setElement(null);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
