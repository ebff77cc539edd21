package app.event;

import android.util.SparseArray;

import java.io.Closeable;

import app.protobuf.Preconditions;
import kotlin.jvm.functions.Function2;

/**
 * The events of one owner: handlers subscribe to an event kind and get the owner and the event's
 * data, in the order they subscribed, on the thread that raises the event. A handler removed
 * while an event is being dispatched is not called by that dispatch any more.
 */
public final class EventDispatcher {
    public final Object owner;

    /** The handlers of each event kind, under the kind's id. */
    public final SparseArray listeners = new SparseArray();

    public EventDispatcher(Object owner) {
        this.owner = owner;
    }

    public final Closeable subscribe(AppPrefs event, Function2 handler) {
        Preconditions.checkNotNull(event, "event");
        Preconditions.checkNotNull(handler, "handler");
        // A list is made on the first subscription of a kind. It stays in the array afterwards,
        // even once all its handlers have closed.
        LookUpList list = (LookUpList) listeners.get(event.id);
        if (list == null) {
            list = new LookUpList();
            listeners.put(event.id, list);
        }
        list.add(handler);
        // This is an effectively final copy for the lambda, since list may be reassigned above.
        LookUpList handlers = list;
        return () -> {
            // Removes this subscription's entry only, even when the handler subscribed twice.
            int index = handlers.lastIndexOf(handler);
            if (index >= 0) {
                handlers.remove(index);
            }
        };
    }

    public final Closeable addEventHandler(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }

    public final Closeable observe(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }

    /** Whether any handler listens to any event of the owner. */
    public final boolean hasObservers() {
        // Emptied lists stay in the array, so each one must be checked; the array's size alone
        // says nothing.
        for (int i = 0, n = listeners.size(); i < n; i++) {
            if (!((LookUpList) listeners.valueAt(i)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isListening() {
        return hasObservers();
    }

    public final boolean hasSubscribers(AppPrefs event) {
        return hasHandlers(event);
    }

    public final boolean hasHandlers(AppPrefs event) {
        LookUpList list = (LookUpList) listeners.get(event.id);
        return list != null && !list.isEmpty();
    }

    public final void dispatch(AppPrefs event, Object args) {
        // With no list, nobody ever subscribed to this kind, and the event is dropped.
        LookUpList list = (LookUpList) listeners.get(event.id);
        if (list != null) {
            dispatch(list, args);
        }
    }

    public final void dispatch(LookUpList list, Object args) {
        // This is a snapshot. Handlers added during the dispatch are not called by it, and
        // removals do not shift the loop.
        Object[] handlers = list.toArray();
        for (Object handler : handlers) {
            // This skips handlers closed by an earlier handler of the same dispatch. A handler
            // subscribed twice is called once per entry.
            if (list.contains(handler)) {
                ((Function2) handler).invoke(owner, args);
            }
        }
    }

    /** The same as dispatch, under the names that callers use. */
    public final void postEvent(AppPrefs event, Object args) {
        dispatch(event, args);
    }

    public final void raise(AppPrefs event, Object args) {
        dispatch(event, args);
    }
}
