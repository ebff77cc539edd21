package app.observer

import android.os.Handler
import app.entry.callbacks.DispatchRunnable
import app.locale.LocaleStateHolder
import java.lang.ref.WeakReference

/**
 * Tells a bandwidth state about network type changes: onNetworkChanged posts DispatchRunnable kind
 * 27, which reads the current type from the provider. The state is held weakly.
 */
class LocaleListener(holder: LocaleStateHolder, @JvmField val provider: NetworkTypeProvider, private val handler: Handler) {
    /**
     * ref.get() returns null once the state has been collected, and readers must allow for that.
     */
    @JvmField
    val ref = WeakReference(holder)

    fun onNetworkChanged() {
        // The work runs later on the handler's thread, not the caller's. The runnable is given
        // this listener, through which it reaches provider and ref.
        handler.post(DispatchRunnable(27, this))
    }

    /** Gives the current network type (0 unknown, 1 offline, 8 other). */
    fun interface NetworkTypeProvider {
        fun count(): Int
    }
}
