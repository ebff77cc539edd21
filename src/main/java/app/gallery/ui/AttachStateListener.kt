package app.gallery.ui

import android.view.View
import app.task.ScheduledRunnable

/**
 * Attach-state callbacks of the views' holders, chosen by [kind]. Kind 1 is the filmstrip media
 * holder: its info overlay is shown only while its item is attached to a window, so every attach
 * and detach posts the holder's loading-progress update again.
 */
class AttachStateListener(
    val kind: Int,
    val target: Any
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        update()
    }

    override fun onViewDetachedFromWindow(view: View) {
        update()
    }

    /**
     * Only kind 1 exists. Any other kind throws on the first attach or detach, not when the
     * listener is built.
     */
    fun update() {
        when (kind) {
            1 -> ScheduledRunnable.tryPostNow((target as FilmstripMediaInfoItemViewHolder).fadeInHandler)
            else -> throw IllegalStateException("Unknown kind of attach-state listener: $kind")
        }
    }
}
