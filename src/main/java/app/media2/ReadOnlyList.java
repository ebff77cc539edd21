package app.media2;

import android.os.Handler;

import app.collection.ChangeAwareList;
import app.collection.ChangeKeys;
import app.collection.ObservableList;
import app.entry.callbacks.DispatchRunnable;
import app.event.EventDispatcher;
import app.event.AppPrefs;
import kotlin.jvm.functions.Function2;
import app.gallery.filter.FunctionReferenceAdapter;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.CollectionToArray;
import app.protobuf.Preconditions;
import app.media2.SharedList;
import app.task.HandlerProvider;
import java.io.Closeable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.UnaryOperator;

/**
 * Read-only view over an ObservableList whose mutators all throw UnsupportedOperationException.
 * Views made with the copy constructor share one SharedList and its reference count, so the source
 * is cleared only when the last view closes.
 */
public abstract class ReadOnlyList implements HandlerProvider, Closeable, ChangeAwareList {

    public final ObservableList wrapped;
    public final SharedList state;
    public final Closeable subscription;
    public final EventDispatcher observers;
    public final Handler handler;
    public boolean closed;

    /**
     * Creates the first view over a source list, starting the shared reference count at 1.
     */
    public ReadOnlyList(ObservableList wrapped) {
        Preconditions.checkNotNull(wrapped, "wrappedList");
        observers = new EventDispatcher(this);
        handler = Preconditions.currentHandler();

        // Initialize shared state
        Preconditions.checkNotNull(wrapped, "list");
        state = new SharedList();
        state.list = wrapped;
        state.refCount = 1;
        this.wrapped = wrapped;

        // Subscribe to source list changes
        subscription = wrapped.subscribe(ChangeKeys.LIST_CHANGED,
                new FunctionReferenceAdapter(1, this, ReadOnlyList.class, "onListChanged",
                        "onListChanged(Lcom/taltato/gallery/util/ListChangedEventArgs;)V", 3));
    }


    /**
     * Creates another view over the same source as sourceList, sharing its state. Two views made
     * this way plus the original give a count of 3, and the source is cleared only after all three
     * are closed.
     */
    public ReadOnlyList(ReadOnlyList sourceList) {
        Preconditions.checkNotNull(sourceList, "sourceList");
        observers = new EventDispatcher(this);
        handler = Preconditions.currentHandler();

        // Initialize shared state
        state = sourceList.state;
        // Taken from the shared state rather than from sourceList.wrapped, so every view refers to
        // the same list object the count guards.
        wrapped = (ObservableList) this.state.list;

        // Increase reference count of shared state for allocation of new list
        state.refCount = state.refCount + 1;

        // Subscribe to source list changes
        subscription = wrapped.subscribe(ChangeKeys.LIST_CHANGED,
                new FunctionReferenceAdapter(1, this, ReadOnlyList.class, "onListChanged",
                        "onListChanged(Lcom/taltato/gallery/util/ListChangedEventArgs;)V", 4));
    }


    /**
     * Add item at specified index (not supported in read-only collection).
     * @param location Location to add item.
     * @param item Item to add.
     */
    @Override
    public final void add(int location, Object item) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Add item to end of list (not supported in read-only collection).
     * @param item Item to add.
     */
    public final void addLast(Object item) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Add all items at specified index (not supported in read-only collection).
     * @param location Location to add item.
     * @param items Items to add.
     */
    @Override
    public final boolean addAll(int location, Collection items) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Add item to beginning of list (not supported in read-only collection).
     * @param item Item to add.
     */
    public final void addFirst(Object item) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final boolean add(Object item) {
        // base method is not supported
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final boolean addAll(Collection items) {
        // base method is not supported
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final void clear() {
        // base method is not supported
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /** A change of the source list, handed on to this view's observers (see the constructors). */
    public final void onListChanged(Object change) {
        observers.dispatch(ChangeKeys.LIST_CHANGED, change);
    }


    /**
     * Close list.
     * @param clearItems True to clear items in source list if it is no longer referenced by any reader.
     * @see #closed
     * @see #wrapped
     */
    public void closeList(boolean clearItems) {
        // The source is cleared before the subscription is closed. Any change events from the
        // clear therefore still reach this view's onListChanged.
        try {
            // clear items if needed
            if (clearItems && TypeIntrinsics.isMutableCollection(wrapped))
                wrapped.clear();

            // cancel subscription
            subscription.close();
        } catch (Throwable ex) {
            // Rethrows a checked exception from Closeable.close without declaring it, so close()
            // keeps its unchecked signature.
            throw sneakyThrow(ex);
        }
    }


    /**
     * Idempotent: a second call returns early and does not decrement the shared count again. The
     * view that takes the count to 0 clears the source list.
     */
    @Override
    public final void close() {
        // check state
        Preconditions.requireValid(this);
        if (closed)
            return;
        closed = true;

        // decrease reference count
        var closeSource = --state.refCount == 0;

        // close list
        closeList(closeSource);
    }


    /**
     * A non-MediaInfo2 argument, including null, returns false instead of throwing.
     */
    @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
    @Override
    public final boolean contains(Object item) {
        // check item
        if (!(item instanceof MediaInfo2 typedItem)) {
            return false;
        }

        // check items
        Preconditions.checkNotNull(typedItem, "element");
        return wrapped.contains(typedItem);
    }


    @Override public final boolean containsAll(Collection items) {
        // check items
        Preconditions.checkNotNull(items, "elements");

        // find all
        return wrapped.containsAll(items);
    }


    /**
     * A view that is garbage-collected without being closed posts its cleanup to the handler
     * captured at construction. This keeps the shared count from staying above zero forever.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void finalize() {
        if (closed)
            return;
        handler.post(new DispatchRunnable(14, this));
    }

    /**
     * Get items at specified index.
     * @param index Index.
     * @return Item.
     */
    @Override public final MediaInfo2 get(int index) {
        // Reads the source's items directly, so an index out of range fails just as it would on
        // the backing list.
        return (MediaInfo2) wrapped.items.get(index);
    }


    public abstract ReadOnlyList copy();


    public abstract SortKey getCursor();


    public abstract SortOrder getSource();


    /**
     * Handler of this list.
     * @return Handler of this list.
     */
    @Override public final Handler getHandler() {
        return handler;
    }


    /**
     * Returns -1 for a non-MediaInfo2 argument, including null.
     */
    @SuppressWarnings("unused")
    @Override
    public final int indexOf(Object item) {
        // check item
        if (!(item instanceof MediaInfo2)) {
            return -1;
        }

        // check items
        final var typedItem = (MediaInfo2) item;
        Preconditions.checkNotNull(typedItem, "element");
        return wrapped.indexOf(typedItem);
    }


    @Override public final boolean isEmpty() {
        return wrapped.items.isEmpty();
    }


    @Override
    public final Iterator<MediaInfo2> iterator() {
        // Iterators and sub-lists come straight from the source list, so the read-only guarantee
        // does not extend to them.
        return wrapped.iterator();
    }


    /**
     * Returns -1 for a non-MediaInfo2 argument, including null.
     */
    @SuppressWarnings("unused")
    @Override
    public final int lastIndexOf(Object item) {
        // check item
        if (!(item instanceof MediaInfo2)) {
            return -1;
        }

        // check items
        final var typedItem = (MediaInfo2) item;
        Preconditions.checkNotNull(typedItem, "element");
        return wrapped.lastIndexOf(typedItem);
    }


    @Override
    public final ListIterator<MediaInfo2> listIterator() {
        return wrapped.listIterator();
    }


    @Override
    public final ListIterator<MediaInfo2> listIterator(int location) {
        return wrapped.listIterator(location);
    }


    /**
     * Subscribe to change.
     * @param key Event to subscribe.
     * @param handler Event handler.
     * @return Subscription instance.
     */
    @Override public final Closeable subscribe(AppPrefs key, Function2 handler) {
        // Only a null key is rejected here; the handler is passed through unchecked.
        Preconditions.checkNotNull(key, "event");
        return observers.subscribe(key, handler);
    }


    @Override public final boolean isListening() {
        return observers.isListening();
    }


    /**
     * Remove item at specified index (not supported in read-only collection).
     * @param location Location of item to remove.
     * @return Removed item indicated by given location.
     */
    @Override
    public final MediaInfo2 remove(int location) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Remove items in list (not supported in read-only collection).
     * @param items Items to remove.
     * @return True if list content has been changed.
     */
    @Override
    public final boolean removeAll(Collection items) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Remove item at beginning (not supported in read-only collection).
     * @return Removed item.
     */
    public final Object removeFirst() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    /**
     * Remove item at end (not supported in read-only collection).
     * @return Removed item.
     */
    public final Object removeLast() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final boolean remove(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override
    public final void replaceAll(UnaryOperator operator) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final boolean retainAll(Collection items) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override
    public final MediaInfo2 set(int location, Object item) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override
    public final void sort(Comparator comparator) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }


    @Override public final int size() {
        return wrapped.items.size();
    }


    @Override
    public final List<MediaInfo2> subList(int start, int finish) {
        return wrapped.subList(start, finish);
    }

    @Override public final Object[] toArray() {
        return CollectionToArray.toArray(this);
    }


    @Override
    public final Object[] toArray(Object[] array) {
        Preconditions.checkNotNull(array, "array");
        return CollectionToArray.toArray(this, array);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
