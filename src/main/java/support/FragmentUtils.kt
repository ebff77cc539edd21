package support

import com.taltato.gallery.fragment.MediaSearchFragment

/**
 * Resets of the search screen's transient state.
 */
object FragmentUtils {
    /**
     * Before the search text is cleared: the suggestion list is closed and the pending hint and
     * clear timers are dropped, so nothing of the old text shows up afterwards.
     */
    @JvmStatic
    fun reset(fragment: MediaSearchFragment) {
        fragment.searchTextView?.dismissDropDown()
        fragment.hintHideTimer?.cancel()
        // clearTimer is called without a null check, unlike the two calls above, which are skipped
        // when null.
        fragment.clearTimer.cancel()
    }
}
