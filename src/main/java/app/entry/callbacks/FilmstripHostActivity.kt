/*
 * Keeps the host window in step with a filmstrip fragment's state. It holds the screen on while
 * its video plays, asks for HDR colour mode while HDR content is visible, and ties status and
 * navigation bar visibility to the fragment's controls. bindFragment registers property observers
 * into subscriptions and then pushes the fragment's current values to the window. unbindFragment
 * must run before the fragment is dropped, because it closes those observers and then hands off to
 * the base release. updateSystemUiAppearance recolours the system bars from the fragment's
 * background state.
 */
package app.entry.callbacks

import android.content.pm.ActivityInfo
import android.util.Log
import androidx.fragment.app.Fragment
import app.collection.CloseableCollection
import app.collection.formatLogTag
import app.task.ScheduledRunnable
import com.taltato.gallery.fragment.FilmstripFragment
import com.taltato.gallery.fragment.Fragment as GalleryFragment
import app.property.PropertyKey

abstract class FilmstripHostActivity<F : FilmstripFragment>(fragmentClass: Class<F>) :
    FragmentHostActivity<F>(fragmentClass) {

    /**
     * Owns every observer registered in bindFragment, so one close in unbindFragment detaches them
     * all at once.
     */
    val subscriptions = CloseableCollection()

    val hasSystemBars: Boolean = true

    /**
     * The two timers differ only in the selector given to SystemUiUpdater. bindFragment posts both
     * at once, and property changes can schedule hideTimer again.
     */
    val uiTimer = ScheduledRunnable(
        this,
        SystemUiUpdater(this,0)
    )

    @JvmField
    val hideTimer = ScheduledRunnable(
        this,
        SystemUiUpdater(this, 1)
    )

    final override fun isNavigationBarAllowed(): Boolean = hasSystemBars

    final override fun isScreenOnNeeded(): Boolean {
        // With no fragment attached this falls back to false, so the screen-on flag is only
        // requested while a bound fragment reports video playing.
        return (fragment as FilmstripFragment?)?.run {
            getProperty(FilmstripFragment.isVideoPlayingProperty) as Boolean
        } ?: false
    }

    final override fun queryColorMode(): Int {
        (fragment as FilmstripFragment?)?.run {
            // HDR is chosen only when both properties are true. HDR content that is hidden, or
            // visible non-HDR content, falls through to the base colour mode.
            if (getProperty(FilmstripFragment.isHdrMediaContentProperty) as Boolean
                && getProperty(FilmstripFragment.isMediaContentVisibleProperty) as Boolean) {
                return ActivityInfo.COLOR_MODE_HDR
            }
        }
        return super.queryColorMode()
    }

    final override fun onPropertyChanged(key: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(key, oldValue, newValue)
        if (key == isStatusBarVisibleProperty) {
            // Each time the status bar turns visible, hideTimer is scheduled again with 1000. A
            // visible-to-hidden change schedules nothing.
            if (newValue as Boolean) {
                hideTimer.schedule(1000)
            }
        }
    }

    /**
     * Routes the base release through unbindFragment, so the filmstrip observers are closed before
     * the base class closes its own disposables.
     */
    override fun releaseFragment(fragment: F) {
        unbindFragment(fragment)
    }

    open fun bindFragment(fragment: F, isReload: Boolean) {
        // Runs the base subscription first, so the back-navigation event handler is in place
        // before the filmstrip observers are added.
        super.subscribeFragment(fragment, isReload)
        subscriptions.apply {
            val subscription =
                fragment.observeProperty(
                    FilmstripFragment.areControlsVisibleProperty,
                    StateObserverCallback(
                        1, this@FilmstripHostActivity,
                        fragment
                    ),
                )
            // Each observer handle is tracked right after registration. A handle left untracked
            // would outlive unbindFragment.
            track(subscription)
            track(
                fragment.observeProperty(
                    FilmstripFragment.backgroundAlphaProperty,
                    FragmentCallback(
                        this@FilmstripHostActivity, 0)
                ))
            track(
                fragment.observeProperty(
                    FilmstripFragment.isBackgroundVisibleProperty,
                    FragmentCallback(
                        this@FilmstripHostActivity, 1)
                ))
            track(
                fragment.observeProperty(
                    FilmstripFragment.isHdrMediaContentProperty,
                    FragmentCallback(
                        this@FilmstripHostActivity, 2)
                ))
            track(
                fragment.observeProperty(
                    FilmstripFragment.isMediaContentVisibleProperty,
                    FragmentCallback(
                        this@FilmstripHostActivity, 3)
                ))
            track(fragment.observeProperty(
                FilmstripFragment.isVideoPlayingProperty,
                FragmentCallback(
                    this@FilmstripHostActivity, 4)
            ))
            track(
                fragment.observeProperty(
                    FilmstripFragment.mediaDetailsStateProperty,
                    FragmentCallback(
                        this@FilmstripHostActivity, 5)
                ))
        }
        // The initial bar state is copied once from the fragment, because the observers only react
        // to later changes. For example, controls hidden at bind time hide both bars.
        val areControlsVisible =
            fragment.getProperty(FilmstripFragment.areControlsVisibleProperty) as Boolean
        setProperty(
            isNavigationBarVisibleProperty,
            areControlsVisible,
        )
        setProperty(isStatusBarVisibleProperty, areControlsVisible)
        // The window values are refreshed in this order after the properties are set, so the
        // colour mode and screen-on flag reflect the fragment as it stands now.
        fragment.setProperty(GalleryFragment.mediaContainerBackgroundReadyProperty, true)
        updateColorMode()
        updateScreenOnFlag()
        ScheduledRunnable.tryPostNow(uiTimer)
        ScheduledRunnable.tryPostNow(hideTimer)
    }

    open fun unbindFragment(fragment: F) {
        // Closing subscriptions first stops filmstrip callbacks before super.releaseFragment
        // closes the base disposables.
        subscriptions.close()
        super.releaseFragment(fragment)
    }

    fun updateSystemUiAppearance() {
        val fragment = this.fragment as FilmstripFragment?
        if (fragment == null) {
            Log.w(formatLogTag(logTag), "updateSystemUiAppearance, filmstrip fragment is null")
            return
        }
        val filmstripContext =
            fragment.context
        if (filmstripContext == null) {
            Log.w(formatLogTag(logTag), "updateSystemUiAppearance, filmstrip context is null")
            return
        }
        // Bar appearance changes only when the masked uiMode bits of the activity and the
        // fragment's context differ. When they match, the bars are left as they are.
        if ((resources.configuration.uiMode and 48) != (filmstripContext.resources.configuration.uiMode and 48)) {
            val windowInsetsController = window.decorView.windowInsetsController
            if (windowInsetsController == null) {
                return
            }
            // setSystemBarsAppearance takes (value, mask). A value of 0 clears the masked bits,
            // and a value equal to the mask sets them. For example, a visible background at alpha
            // 0.6 clears both flags, while alpha 0.5 or a hidden background sets them, because the
            // test is strictly greater than 0.5.
            if (fragment.getProperty(FilmstripFragment.isBackgroundVisibleProperty) as Boolean
                && (fragment.getProperty(FilmstripFragment.backgroundAlphaProperty) as Number).toFloat() > 0.5f) {
                windowInsetsController.setSystemBarsAppearance(0, 8)
                windowInsetsController.setSystemBarsAppearance(0, 16)
            } else {
                windowInsetsController.setSystemBarsAppearance(8, 8)
                windowInsetsController.setSystemBarsAppearance(16, 16)
            }
        }
    }
}
