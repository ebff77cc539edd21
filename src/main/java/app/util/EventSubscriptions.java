package app.util;

import app.event.AppPrefs;
import app.event.MediaSetListSource;

import java.io.Closeable;

import kotlin.jvm.functions.Function2;

/**
 * Subscriptions to the events of a list or component; closing the returned handle ends the
 * subscription.
 */
public final class EventSubscriptions {

    private EventSubscriptions() {
    }

    /** Calls the handler with (source, event arguments) each time the source raises the event. */
    public static Closeable subscribe(MediaSetListSource source, AppPrefs event, Function2 handler) {
        // Keep the returned Closeable: closing it is what ends the subscription and stops the
        // handler calls.
        return source.subscribe(event, handler);
    }
}
