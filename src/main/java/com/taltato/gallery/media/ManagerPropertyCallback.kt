package com.taltato.gallery.media

import app.media2.HostTask
import app.media2.MediaFilter4
import app.media2.MediaFilterInfo
import app.protobuf.Preconditions
import app.task.ScheduledRunnable

/**
 * The media manager's own property-change callbacks (owner, property, old value, new value): the
 * same work as kinds 5 and 12 of the entry screens' shared property callback in
 * app.entry.callbacks, kept here so the manager does not depend on the screens' classes.
 */
class ManagerPropertyCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : (Any?, Any?, Any?, Any?) -> Any? {

    override fun invoke(owner: Any?, property: Any?, oldValue: Any?, newValue: Any?): Any? {
        when (kind) {
            5 -> {
                // The entry media set options changed: the set keeps the new filter and, unless it
                // is closed, refreshes once (postIfAbsent keeps repeated changes from stacking).
                val entryMediaSet = target as MediaFilterInfo
                // The filter is stored even when the set is closed; only the refresh is skipped.
                entryMediaSet.filter = newValue as MediaFilter4
                Preconditions.checkState(entryMediaSet)
                if (!entryMediaSet.closed.get()) {
                    // The refresh runnable is created once and kept on the set, so every later
                    // change posts the same runnable and postIfAbsent can tell it is already
                    // queued.
                    var refresh = entryMediaSet.scheduledTask
                    if (refresh == null) {
                        refresh = ScheduledRunnable(Preconditions.getHandler(), HostTask(entryMediaSet, 2))
                        entryMediaSet.scheduledTask = refresh
                    }
                    // A zero delay still runs the refresh through the handler rather than inline.
                    refresh.postIfAbsent(0L)
                }
            }
            12 -> {
                // The application state changed: the manager's state listener runs.
                @Suppress("UNCHECKED_CAST")
                (target as () -> Any?).invoke()
            }
            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
        return Unit
    }
}
