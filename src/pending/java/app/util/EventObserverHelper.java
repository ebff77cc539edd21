package app.util;

import app.core.EntryEventHandler;
import mediaset.AppPrefs;
import mediaset.MediaSetListSource;
import function.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

public abstract class EventObserverHelper {

    /**
     * Receiver and event must be non-null. The observer is not checked and is wrapped in an
     * EntryEventHandler for the subscription.
     */
    public static final Closeable observeEvent(MediaSetListSource $this$observeEvent, AppPrefs event, final Consumer observer) {
        Intrinsics.checkNotNullParameter($this$observeEvent, "<this>");
        Intrinsics.checkNotNullParameter(event, "event");
        return $this$observeEvent.subscribe(event, new EntryEventHandler(observer));
    }
}
