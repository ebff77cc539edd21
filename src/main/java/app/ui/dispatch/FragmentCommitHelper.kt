package app.ui.dispatch

import androidx.fragment.app.FragmentTransaction

/** A fragment transaction to be committed later, at once (DispatchRunnable kind 12). */
class FragmentCommitHelper(val transaction: FragmentTransaction) {
    companion object {
        @JvmStatic
        fun commitNow(helper: FragmentCommitHelper) {
            // Commits synchronously without throwing after the host's state is saved; such a
            // change may then be lost on restore.
            helper.transaction.commitNowAllowingStateLoss()
        }
    }
}
