package app.ui.dispatch

import androidx.fragment.app.FragmentActivity

/** Runs the fragment transactions an activity has queued. */
object FragmentTransactionUtil {
    @JvmStatic
    fun executeTransaction(activity: FragmentActivity) {
        // Runs synchronously, and the fragment manager requires the main thread for it.
        activity.supportFragmentManager.executePendingTransactions()
    }
}
