/*
 * Subscribes a Kotlin observer function to one event on a media set list source and hands back the
 * Closeable that subscribe returns.
 */
package app.util;

import app.core.EntryEventHandler;
import app.event.AppPrefs;
import app.event.MediaSetListSource;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

public abstract class EventObserverHelper {

    public static final Closeable observeEvent(MediaSetListSource $this$observeEvent, AppPrefs event, final Function1 observer) {
        // Null receiver or event throws here; observer itself is not checked.
        Intrinsics.checkNotNullParameter($this$observeEvent, "<this>");
        Intrinsics.checkNotNullParameter(event, "event");
        // The function is wrapped in an EntryEventHandler before it is passed to subscribe.
        return $this$observeEvent.subscribe(event, new EntryEventHandler(observer));
    }
}
