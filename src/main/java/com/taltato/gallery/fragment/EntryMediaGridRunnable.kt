/*
 * Runs one of three small UI updates for an EntryMediaGridFragment, picked by the mode given at
 * construction. Mode 0 ends the entry session while a transition is flagged, mode 1 shows or hides
 * the empty-list hint text, and any other mode sets chromeHidden from the activity's header sheet
 * state. Each run reads the fragment's properties at the moment it runs, not when the runnable was
 * built.
 */
package com.taltato.gallery.fragment

import android.os.SystemClock
import android.view.View
import app.core.BaseComponent
import app.core.PermissionFlagsSource
import app.entry.callbacks.SheetState
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.lifecycle.EntryMediaGridViewModel
import com.taltato.gallery.lifecycle.MediaViewModel

internal class EntryMediaGridRunnable(
    private val fragment: EntryMediaGridFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val isTransitioning = fragment.getPropertyValue(
                    MediaGridFragment.IS_TRANSITIONING
                ) as Boolean
                if (isTransitioning) {
                    // The session is closed and then cleared, so a later run with the flag still
                    // set finds null and does nothing.
                    fragment.entrySession?.close()
                    fragment.entrySession = null
                }
                return
            }
            1 -> {
                // With no hint view or no media list, the run returns and leaves the hint as it
                // was.
                val view = fragment.hintTextView ?: return
                val mediaList = fragment.getCurrentMediaList() ?: return
                // A non-empty list, or an empty list without read permission, falls through to
                // hiding the hint.
                if (mediaList.isEmpty()) {
                    val hasReadMediaPermission =
                        (fragment.permissionFlagsSource as BaseComponent)
                            .getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean
                    if (hasReadMediaPermission) {
                        val viewModel =
                            fragment.viewModel as EntryMediaGridViewModel?
                        if (viewModel != null && viewModel.getProperty(
                                MediaViewModel.isFirstMediaSynchronizationCompletedProperty
                            ) as Boolean
                        ) {
                            view.setText(R.string.empty_entry_message_completed)
                            view.visibility = View.VISIBLE
                            return
                        }
                        // Waits until one second after creation before showing the plain empty
                        // message: created 300 ms ago gives a delay of 700 and schedules the
                        // timer, while 1200 ms ago gives -200 and shows the text now.
                        val elapsed = SystemClock.elapsedRealtime() - fragment.creationTime
                        val delay = 1000L - elapsed
                        if (delay > 0L) {
                            fragment.mediaLoadTimer.schedule(delay)
                        } else {
                            view.setText(R.string.empty_entry_message)
                            view.visibility = View.VISIBLE
                        }
                        return
                    }
                }
                view.visibility = View.GONE
            }
            else -> {
                val isCancelState = fragment.getPropertyValue(
                    MediaGridFragment.fastScrollCancelState
                ) as Boolean
                // While the fast-scroll cancel state is set, chromeHidden is left unchanged.
                if (!isCancelState) {
                    val activity = fragment.activity
                    // A null or non-BaseActivity activity gives a null header state, which is not
                    // EXPANDED, so the chrome is hidden.
                    val headerState =
                        (activity as? BaseActivity)?.getProperty(BaseActivity.headerStateProperty) as SheetState?
                    fragment.chromeHidden = headerState !== SheetState.EXPANDED
                }
                return
            }
        }
    }
}
