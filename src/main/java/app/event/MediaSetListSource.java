package app.event;

import java.io.Closeable;

import kotlin.jvm.functions.Function2;

/**
 * Something that raises events: handlers subscribe to one event kind and are removed by closing
 * the returned handle. Handlers receive the source and the event's ListChangeInfo.
 */
public interface MediaSetListSource {

    Closeable subscribe(AppPrefs event, Function2<?, ?, ?> handler);

    /** subscribe under the name that callers use. */
    default Closeable addEventHandler(AppPrefs event, Function2 handler) {
        return subscribe(event, handler);
    }
}
