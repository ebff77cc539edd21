/*
 * Wraps one FragmentTransaction begun at construction; operations are queued by code or by
 * remove(), then it is committed once, either queued or at once.
 */
package fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A fragment transaction of one fragment manager, with operations given by code as the host
 * activity records them: 1 add, 2 replace, 3 remove.
 */
class FragmentTransactionCompat(fragmentManager: FragmentManager) {
    private val transaction = fragmentManager.beginTransaction()

    fun addOperation(containerViewId: Int, fragment: Fragment, tag: String?, operation: Int) {
        // An unknown code, such as 4, throws before touching the transaction, so operations
        // already queued stay in it.
        when (operation) {
            OP_ADD -> transaction.add(containerViewId, fragment, tag)
            OP_REPLACE -> transaction.replace(containerViewId, fragment, tag)
            OP_REMOVE -> transaction.remove(fragment)
            else -> throw IllegalArgumentException("Unknown fragment operation $operation")
        }
    }

    fun remove(fragment: Fragment) {
        transaction.remove(fragment)
    }

    /**
     * This is the back-stack id from commit(), which is negative since no back-stack entry is
     * added here.
     */
    fun commit(): Int = transaction.commit()

    fun commitNowAllowingStateLoss() {
        transaction.commitNowAllowingStateLoss()
    }

    companion object {
        const val OP_ADD = 1
        const val OP_REPLACE = 2
        const val OP_REMOVE = 3
    }
}
