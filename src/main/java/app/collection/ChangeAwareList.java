package app.collection;

import app.event.AppPrefs;
import app.event.MediaSetListSource;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.functions.Function2;

import java.io.Closeable;
import java.util.List;

public interface ChangeAwareList<E> extends List<E>, MediaSetListSource, KMappedMarker {
    ChangeKeys Companion = ChangeKeys.INSTANCE;

    // The change event of lists (ChangeKeys.CHANGED) under the names that callers use.
    AppPrefs CHANGED = ChangeKeys.CHANGED;
    AppPrefs CHANGED_KEY = ChangeKeys.CHANGED;
    AppPrefs changedEvent = ChangeKeys.CHANGED;

    /**
     * Subscribes handler to event; closing the result unsubscribes it. A list implements either
     * this or subscribe, and each defaults to the other.
     */
    default Closeable observe(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }

    @Override
    default Closeable subscribe(AppPrefs event, Function2 handler) {
        return observe(event, handler);
    }

    /** Whether any handler listens; a list implements either this or isListening. */
    default boolean hasObservers() {
        return isListening();
    }

    default boolean isListening() {
        return hasObservers();
    }

    // subscribe under the other names that callers use.

    default Closeable addHandler(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }

    default Closeable addChangeListener(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }

    default Closeable dispatchEvent(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }
}
