package app.ui.dispatch

import android.os.Handler
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.entry.callbacks.DispatchRunnable

/**
 * One lifecycle for all observed activities (each activity adds this as an observer of its own
 * lifecycle): started while any is started, resumed while any is resumed. The last pause and the
 * stop after it are sent with a delay (DispatchRunnable kind 20), so an activity recreated for a
 * configuration change does not pause and stop the whole.
 */
class ProcessLifecycleTracker(private val handler: Handler) : LifecycleOwner, DefaultLifecycleObserver {
    val registry = LifecycleRegistry(this)
    var startedCounter = 0
    var resumedCounter = 0
    /**
     * Both start true because the registry starts with nothing started or resumed, so the first
     * start and resume are sent.
     */
    var pauseSent = true
    var stopSent = true
    /**
     * Kept as one instance because removeCallbacks finds the posted runnable by identity.
     */
    private val delayedPause = DispatchRunnable(20, this)

    override val lifecycle: Lifecycle
        get() = registry

    override fun onStart(owner: LifecycleOwner) {
        startedCounter++
        if (startedCounter == 1 && stopSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            stopSent = false
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        resumedCounter++
        if (resumedCounter == 1) {
            if (pauseSent) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                pauseSent = false
            } else {
                // The delayed pause has not run yet. Cancelling it keeps the whole resumed with no
                // pause/resume pair sent.
                handler.removeCallbacks(delayedPause)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        resumedCounter--
        if (resumedCounter == 0) {
            handler.postDelayed(delayedPause, PAUSE_DELAY_MS)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        startedCounter--
        if (startedCounter == 0 && pauseSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            stopSent = true
        }
    }

    companion object {
        /**
         * Example, rotation: the pause posts the delay, the stop sends nothing, the new start
         * sends nothing, and its resume cancels the post within 700 ms.
         */
        const val PAUSE_DELAY_MS = 700L
    }
}
