package app.ui.dispatch

import android.os.Handler
import app.entry.callbacks.DispatchRunnable

/**
 * Holds one runnable to run later on a handler (DispatchRunnable kind 10 runs it). A runnable set
 * while another is still pending replaces it, so only the newest runs.
 */
class AsyncRunnableHolder(private val handler: Handler) {
    @JvmField
    var pendingRunnable: Runnable? = null

    fun post(runnable: Runnable) {
        // Only a call made while pendingRunnable is null posts; later calls just replace the
        // runnable that the queued post will pick up.
        val scheduled = pendingRunnable != null
        pendingRunnable = runnable
        if (!scheduled) {
            handler.post(DispatchRunnable(10, this))
        }
    }
}
