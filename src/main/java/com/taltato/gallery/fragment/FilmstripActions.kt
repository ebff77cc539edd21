/*
 * Runs one fragment action, picked by an integer id, so a single Runnable type can be posted for
 * many filmstrip tasks. Ids 0 to 10 each have their own branch, and any other id falls through to
 * video auto-play. Branch 0 records the key of the video it starts in the fragment's
 * videoPlayedMediaKey. The auto-play branch reads that key back and skips media that was already
 * started. Branch 10 sets the fragment's isInvalidMediaToastShown flag and then returns early on
 * every later run, since nothing here clears the flag.
 */
package com.taltato.gallery.fragment

import android.os.Trace
import android.util.Log
import android.view.View
import android.widget.Toast
import app.collection.TaskUtils.galleryTag as buildLogTag
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.gallery.ui.PhotoView
import app.gallery.ui.VideoState
import app.gallery.ui.VideoView
import app.media2.ExtendedMediaInfo2
import app.media2.MediaInfo2
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.FilmstripViewModel

/**
 * The fragment and id are fixed at construction, so each instance always performs the same action
 * when run.
 */
class FilmstripActions(
    val fragment: FilmstripFragment,
    val id: Int
) : Runnable {

    /**
     * Ids 0 to 10 are matched exactly. Any other value, negative ones included, runs the auto-play
     * branch at the bottom.
     */
    override fun run() {
        when (id) {
            0 -> {
                // Start video playback of current media.
                val itemHolder =
                    fragment.getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo)
                        ?.let { mediaInfo ->
                            fragment.getViewHolderOrNull(
                                { it.element == mediaInfo },
                                FilmstripMediaInfoItemViewHolder::class.java
                            )
                        }
                // The key is recorded only when toggleVideoPlayback(true) reports success. If the
                // holder is missing or the toggle returns false, videoPlayedMediaKey keeps its
                // previous value.
                if (itemHolder != null && itemHolder.mediaView.toggleVideoPlayback(true))
                    // The element is cast as nullable, so a holder with a null element stores a
                    // null key.
                    fragment.videoPlayedMediaKey = (itemHolder.element as MediaInfo2?)?.key
            }
            1 -> {
                // Move media view pager to current position.
                fragment.mediaViewPager?.setCurrentItem(
                    fragment.viewModel.getProperty(FilmstripViewModel.currentMediaPosition),
                    false
                )
            }
            2 -> {
                // Apply requested fast media switching mode.
                val commonFragment = fragment as CommonFilmstripFragment<*>
                // The pending mode is applied only when it differs from the current one. Setting
                // the same value twice therefore changes no holders and cancels no task.
                val enabled = commonFragment.pendingFastMediaSwitchingMode
                if (commonFragment.fastMediaSwitchingMode != enabled) {
                    commonFragment.fastMediaSwitchingMode = enabled
                    if (enabled) {
                        Log.println(
                            Log.WARN,
                            buildLogTag(commonFragment.logTag),
                            "setFastMediaSwitchingMode, enable"
                        )
                        // Enabling applies FilmstripHolderAction2 with id 6 through
                        // performOnViewHolders. This happens whether or not the filmstrip is
                        // displayed.
                        commonFragment.performOnViewHolders(FilmstripHolderAction2(6))
                    } else {
                        Log.println(
                            Log.WARN,
                            buildLogTag(commonFragment.logTag),
                            "setFastMediaSwitchingMode, disable"
                        )
                        // Disabling touches the holders (action id 7) only while the filmstrip is
                        // not displayed.
                        if (!commonFragment.isFilmstripDisplayed())
                            commonFragment.performOnViewHolders(FilmstripHolderAction2(7))
                    }
                    // The fast switching task is cancelled only on the disable path. A null task
                    // is skipped by the safe call.
                    if (!enabled)
                        commonFragment.fastMediaSwitchingTask?.cancel()
                }
                // This adapter action runs on every call, even when the mode did not change.
                commonFragment.dispatchAdapterAction(FilmstripHolderAction2(0))
            }
            3 -> {
                // Setting the pager to its own current item without smooth scrolling is what ends
                // an in-progress user drag.
                Log.println(
                    Log.WARN,
                    buildLogTag(fragment.logTag),
                    "Cancel user scrolling on media view pager"
                )
                // Select current item again to stop scrolling.
                fragment.mediaViewPager?.also { mediaViewPager ->
                    mediaViewPager.setCurrentItem(mediaViewPager.currentItem, false)
                }
            }
            4 -> {
                fragment.putPropertyValue(FilmstripFragment.isFilmstripControlsVisible, false)
            }
            5 -> {
                fragment.setPropertyValue(FilmstripFragment.isUserScrollingMediaViewPager, false)
            }
            6 -> {
                // Holder action 5 is applied only while the filmstrip is not displayed; otherwise
                // this id does nothing.
                if (!fragment.isFilmstripDisplayed())
                    fragment.performOnViewHolders(FilmstripHolderAction2(5))
            }
            7 -> {
                // The transition is cancelled before the view is hidden, so no running transition
                // is left on a GONE view.
                fragment.mediaTransitionView?.cancelTransition()
                fragment.mediaTransitionView?.visibility = View.GONE
            }
            8 -> {
                if (!fragment.getPropertyValue(Fragment.startedProperty)
                    || !fragment.getPropertyValue(FilmstripFragment.isMediaContentVisible)
                ) {
                    // Skip when fragment is not started or media content is hidden.
                    return
                }
                // A missing view model, list or pager ends the action silently. Only an
                // out-of-range position is logged.
                val mediaList = fragment.getFilmstripViewModel()
                    ?.getProperty(FilmstripViewModel.displayMediaList) ?: return
                val mediaCount = mediaList.size
                val position = fragment.mediaViewPager?.currentItem ?: return
                // With a list of size 5, positions 0 to 4 pass. Position 5, or -1 while the pager
                // has no item, logs a warning and returns.
                if (position < 0 || position >= mediaCount) {
                    // Log warning.
                    Log.println(
                        Log.WARN,
                        buildLogTag(fragment.logTag),
                        "preDecodeThumbnailsCore, " +
                                "current position $position is out of media list with size $mediaCount"
                    )
                    return
                }
                // The finally block keeps beginSection and endSection paired on this thread even
                // if onMediaListChanged throws.
                Trace.beginSection("FF pre-decode thumbs")
                try {
                    fragment.onMediaListChanged(mediaList, position)
                } finally {
                    Trace.endSection()
                }
            }
            9 -> {
                Log.println(
                    Log.ERROR,
                    buildLogTag(fragment.logTag),
                    "Timeout waiting for rendering media, reset HDR media content state"
                )
                // Only the HDR flag is reset here. Other content state is left as it is.
                fragment.setPropertyValue(FilmstripFragment.isHdrMediaContent, false)
            }
            10 -> {
                // Once a toast has been shown this returns at once on every later run, because
                // this class never sets the flag back to false.
                if (fragment.isInvalidMediaToastShown)
                    return
                // When the fragment is not started or the content is hidden, nothing is shown and
                // the flag stays false, so a later run can still show the toast.
                if (fragment.getPropertyValue(Fragment.startedProperty) && fragment.getPropertyValue(
                        FilmstripFragment.isMediaContentVisible
                    )
                ) {
                    val context = fragment.context ?: return
                    val currentMedia =
                        fragment.getPropertyValue(FilmstripFragment.currentMediaInfo) ?: return
                    val mediaHolder =
                        fragment.getViewHolderOrNull(
                            { it.element == currentMedia },
                            FilmstripMediaInfoItemViewHolder::class.java
                        ) ?: return
                    // A holder that exists but is detached from the window is skipped, because its
                    // presenter may not have loaded content yet.
                    if (!mediaHolder.itemView.isAttachedToWindow)
                        return
                    // A PhotoView counts as valid only when its drawable exists and hasPhotoSize
                    // is true, so a null drawable counts as invalid. A VideoView uses
                    // validContent. Any other presenter type is treated as invalid and gets the
                    // toast.
                    val isContentValid = when (val mediaPresenter = mediaHolder.mediaView.mediaPresenter) {
                        is PhotoView -> mediaPresenter.photoDrawable?.hasPhotoSize == true
                        is VideoView -> mediaPresenter.validContent
                        else -> false
                    }
                    if (isContentValid)
                        return
                    Log.println(
                        Log.WARN,
                        buildLogTag(fragment.logTag),
                        "showInvalidMediaContentToast, content of media ${currentMedia.key} is invalid"
                    )
                    val message =
                        if (currentMedia is ExtendedMediaInfo2)
                            // ExtendedMediaInfo2 media gets the 3D failure message. All other
                            // media gets the generic image message.
                            fragment.getString(R.string.filmstrip_3d_image_load_failed_message)
                        else
                            fragment.getString(R.string.filmstrip_image_load_failed_message)
                    // Any earlier toast is cancelled first. The new one is stored so that a later
                    // run or other code can cancel it.
                    fragment.invalidMediaToast?.cancel()
                    Toast.makeText(context, message, Toast.LENGTH_LONG).also {
                        it.show()
                        fragment.invalidMediaToast = it
                    }
                    // The flag is set only after a toast was actually shown. Every early return
                    // above leaves it unchanged.
                    fragment.isInvalidMediaToastShown = true
                }
            }
            else -> {
                // Play video of current media automatically.
                fragment.getFilmstripViewModel()?.getProperty(FilmstripViewModel.currentMediaInfo)
                    ?.let { mediaInfo ->
                        fragment.getViewHolderOrNull(
                            { it.element == mediaInfo },
                            FilmstripMediaInfoItemViewHolder::class.java
                        )
                    }
                    ?.let { mediaInfoViewHolder ->
                        if ((mediaInfoViewHolder.element as MediaInfo2?)?.key != fragment.videoPlayedMediaKey) {
                            // Auto-play needs three things together: the current media is not the
                            // one branch 0 last started, its video state is STOPPED, and
                            // canPlayVideoAutomatically returns true.
                            val videoState = mediaInfoViewHolder.mediaView.videoState
                            if (videoState == VideoState.STOPPED) {
                                if (fragment.canPlayVideoAutomatically()) {
                                    Log.println(
                                        Log.WARN,
                                        buildLogTag(fragment.logTag),
                                        "playVideoAutomatically, " +
                                                "play video ${(mediaInfoViewHolder.element as MediaInfo2).key} automatically"
                                    )
                                    // playVideo is called on the fragment, not on this holder, so
                                    // it acts on whatever the fragment considers current.
                                    fragment.playVideo()
                                }
                            }
                        }
                    }
            }
        }
    }
}
