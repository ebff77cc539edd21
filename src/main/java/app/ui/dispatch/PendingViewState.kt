package app.ui.dispatch

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Saved registry state of a view's owner that waits until the view exists: DispatchRunnable kind 4
 * restores it once through p0 (the owner's registry) and then drops it (C_3).
 */
class PendingViewState(owner: SavedStateRegistryOwner, @JvmField var C_3: Bundle?) {
    /**
     * A registry can be restored only once, which is why the state in C_3 is used a single time.
     */
    @JvmField
    val p0 = StateOwner(SavedStateRegistryController.create(owner))

    class StateOwner(controller: SavedStateRegistryController) {
        @JvmField
        val savedState = StateRestorer(controller)
    }

    class StateRestorer(private val controller: SavedStateRegistryController) {
        fun restore(state: Bundle?) {
            // A null state is accepted and restores nothing.
            controller.performRestore(state)
        }
    }
}
