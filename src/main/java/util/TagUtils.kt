package util

import app.util.AppInstanceHelper

/**
 * Tags of the dialogs the grid screens show (MediaGridRunnable kinds 0 and 1): each call gives a
 * new fragment tag.
 */
object TagUtils {
    @JvmStatic
    fun newTag(): String = AppInstanceHelper.generateFragmentId()
}
