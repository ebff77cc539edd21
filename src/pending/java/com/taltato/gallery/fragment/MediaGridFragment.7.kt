package com.taltato.gallery.fragment

import android.graphics.Insets
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.GestureDetector
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.u_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.CloseableCollection
import app.collection.TaskUtils
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.core.MutableRef
import extras.MediaExtras
import app.gallery.filter.BackgroundTask
import app.gallery.filter.TaskContinuation
import app.gallery.filter.TaskResultHandler
import app.gallery.filter.ViewMode2
import kotlin.properties.Delegates
import app.media2.MediaDataSource
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.property.PropertyKey
import app.errors.IllegalStateHandler
import app.task.ScheduledRunnable
import app.gallery.ui.MediaGridViewHolder

/**
 * Grid fragment that keeps one RecyclerView and its per-mode state for each ViewMode2, indexed by
 * ordinal. Every per-mode array below has nine slots, so ViewMode2 must never have more than nine
 * entries or those lookups overflow.
 */
abstract class MediaGridFragment<TViewModel : MediaGridViewModel> : SelectableMediaListFragment<TViewModel>() {

    companion object {

        var FLAG_SCROLL_ANIMATED: Long by Delegates.notNull()

        var FLAG_SCROLL_SNAP: Long by Delegates.notNull()

        // Properties.
        lateinit var FastScrollerEnabledKey: PropertyKey<Boolean>
        lateinit var fastScrollingState: PropertyKey<Boolean>
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey<Boolean>
        lateinit var fastScrollCancelState: PropertyKey<Boolean>
        lateinit var IS_SCROLL_SUPPRESSED: PropertyKey<Boolean>
        lateinit var isMediaListChanged: PropertyKey<Int>
        lateinit var IS_DRAG_ENABLED: PropertyKey<ViewMode2?>
        lateinit var currentViewMode: PropertyKey<ViewMode2>
        lateinit var VIEW_MODE_PROPERTY: PropertyKey<Float>
    }

    // Fields.
    var resumeAnimator: ScheduledRunnable? = null
    var filmstripFragment: FilmstripFragment? = null
    var fastScrollVelocity = 0f
    var filmstripRequested = false
    var isDragging = false
    var dataSource: MediaDataSource? = null
    var gestureDetector: GestureDetector? = null
    var scaleGestureDetector: ScaleGestureDetector? = null

    // Media list.
    var mediaListContainer: ViewGroup? = null
    var filmstripContainer: FrameLayout? = null
    var mediaListView: RecyclerView? = null
    var emptyView2: View? = null
    var gridDecorator: MediaKey? = null
    var mediaTransitionView: MediaTransitionView? = null

    var cachedScale = 0f
    var animationStartTime = 0L
    var activeLoader: ScheduledRunnable? = null
    var expandAnimator: ScheduledRunnable? = null
    var gridState: ScheduledRunnable? = null
    var hasPendingLayout = false
    var pendingViewMode: ScheduledRunnable? = null
    val backAnimator: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 0))
    val columnVisibility = BooleanArray(9)
    val columnScrollers = arrayOfNulls<MediaExtras>(9)
    val cachedGridHeights = IntArray(9)
    val gridInsets = arrayOfNulls<Insets?>(9)
    var fastScrollStartTime = 0L
    val gridSizes = Array<IntArray?>(9) { null }
    val columnSelections = Array<CloseableCollection?>(9) { null }
    val columnRanges = Array<ChangeAwareList?>(9) { null }
    var bottomSheetState: SortComparator = SortComparator.COLLAPSED
    val mediaListViews = Array<RecyclerView?>(9) { null }
    val columnFooters = arrayOfNulls<View?>(9)
    /**
     * A height of -1 marks a mode whose height has not been measured yet, unlike the other
     * per-mode integer arrays, which start at 0.
     */
    val columnHeights = IntArray(9) { -1 }
    val deferredUpdate: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 2))
    val gridTransitionHelper: MutableRef<GridTransitionHelper?> = MutableRef<GridTransitionHelper?>(null)
    val listViewLocation = IntArray(2)
    val filmstripBackgroundAnimator: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 3))
    val dismissAnimator: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 4))
    val modeSwitchThrottle: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 5))
    val scrollAnimatorA: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 6))
    val gridUpdateJob: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 7))

    /**
     * Scrolls the current mode's list so the first view holder's top, in window coordinates and
     * less the top inset, lines up with the render offset stored under isMediaListChanged. It
     * returns true once a view holder or snap scroll was handled, and false when there is no list
     * for the mode or nothing could be scrolled.
     */
    fun scrollSelectedIntoView(flags: Long): Boolean {
        verifyAccess()
        val currentMode = getPropertyValue(currentViewMode)
        val listView = mediaListViews[currentMode.ordinal]
        if (listView != null) {
            verifyAccess()
            listView.getLocationInWindow(listViewLocation)
            val renderOffsetY = getPropertyValue(isMediaListChanged)
            val insets = gridInsets[currentMode.ordinal]
            val top = insets?.top ?: 0
            val viewHolder = getFirstViewHolder(currentMode, listView)
            if (viewHolder != null) {
                // For example, a list at window y 200, an item top of 50 and an inset top of 30
                // give 220. With a render offset of 100, the list scrolls by 120.
                val itemTop = (listViewLocation[1] + viewHolder.z.getTop()) - top
                // Without the snap flag, an item that already sits at or above the render offset
                // is left in place, but the call still reports true.
                if (itemTop > renderOffsetY || (flags and FLAG_SCROLL_SNAP) != 0L) {
                    listView.scrollBy(0, itemTop - renderOffsetY)
                    return true
                }
                return true
            } else {
                // With no view holder laid out, only a snap request on a non-empty adapter can
                // reposition the list, by jumping to position 0 with a computed offset.
                val adapter = listView.getAdapter()
                if ((adapter?.b() ?: 0) > 0 && (flags and FLAG_SCROLL_SNAP) != 0L) {
                    val offset = (renderOffsetY - listViewLocation[1]) - listView.getPaddingTop()
                    val layoutManager = listView.getLayoutManager()
                    if (layoutManager is LinearLayoutManager) {
                        (layoutManager as LinearLayoutManager).n1(0, offset)
                        ScheduledRunnable.tryPostNow(scrollAnimatorA)
                        ScheduledRunnable.tryPostNow(gridUpdateJob)
                        return true
                    } else if (layoutManager is SpannedGridLayoutManager) {
                        (layoutManager as SpannedGridLayoutManager).scrollToPositionWithOffset(0, Float.NaN, offset)
                        ScheduledRunnable.tryPostNow(scrollAnimatorA)
                        ScheduledRunnable.tryPostNow(gridUpdateJob)
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val group = requireActivity().requireViewById<ViewGroup>(2131362144)
        Fragment.createTask(this)
            .continueWith(ViewGroup::class.java, TaskContinuation(20, group, this))
            .handleResult(ViewGroup::class.java, TaskResultHandler(24, view, this))
            .execute(BackgroundTask(this, view, savedInstanceState, 27))
        val transitionViewId = getMediaTransitionViewId()
        if (transitionViewId > 0) {
            mediaTransitionView = view.requireViewById<MediaTransitionView>(transitionViewId)
        }
        val detector = ScaleGestureDetector(requireContext(), MediaScaleGestureListener(0, this))
        detector.isQuickScaleEnabled = false
        scaleGestureDetector = detector
        gestureDetector = GestureDetector(requireContext(), MediaGestureListener(0, this))
    }

    /**
     * Finishes or cancels a pending switch to the mode stored under IS_DRAG_ENABLED. It does
     * nothing unless FastScrollerEnabledKey is set. When filmstripRequested is set, the switch is
     * reverted rather than applied.
     */
    fun completeChangingViewMode(animate: Boolean): Boolean {
        val enabledKey = FastScrollerEnabledKey
        if (!getPropertyValue(enabledKey)) {
            return false
        }
        val nextViewModeKey = IS_DRAG_ENABLED
        val viewMode = getPropertyValue(nextViewModeKey)
        if (viewMode == null) {
            u_2.v(this, 6, "completeChangingViewMode, no next view mode")
            return false
        } else {
            val vm = viewModel
            if (vm == null) {
                u_2.v(this, 6, "completeChangingViewMode, no view-model")
                return false
            } else {
                val currentMode = getPropertyValue(currentViewMode)
                val scrollAnimator = backAnimator

                // An animated change between two different modes only records the start time and
                // posts backAnimator. The flags and target mode stay set, so this method is
                // expected to run again without animation to finish the switch.
                if (animate && viewMode != currentMode) {
                    if (filmstripRequested) {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, animate back from " + viewMode + " to " + currentMode).toString())
                    } else {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, animate from " + currentMode + " to " + viewMode).toString())
                    }
                    animationStartTime = SystemClock.elapsedRealtime()
                    ScheduledRunnable.tryPostNow(scrollAnimator)
                    return true
                } else {
                    val isCancelling = filmstripRequested
                    val views = mediaListViews
                    if (!isCancelling) {
                        if (viewMode != currentMode) {
                            Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, from " + currentMode + " to " + viewMode).toString())
                        } else {
                            Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, to " + viewMode).toString())
                        }
                        // The mode being left is hidden and its holders are made inactive. The
                        // incoming view is reset to full alpha and scale, because an animation may
                        // have left it partly scaled or faded.
                        val view = views[currentMode.ordinal]
                        if (view != null) {
                            view.setVisibility(8)
                            val childCount = view.getChildCount()
                            for (i in 0 until childCount) {
                                val viewHolder = view.N(view.getChildAt(i))
                                if (viewHolder != null) {
                                    val gridHolder = viewHolder as? MediaGridViewHolder
                                    if (gridHolder != null) {
                                        gridHolder.setActive(false)
                                    }
                                }
                            }
                            resetRecyclerViewState(view)
                        }
                        val view2 = views[viewMode.ordinal]
                        if (view2 != null) {
                            view2.setAlpha(1.0f)
                            view2.setScaleX(1.0f)
                            view2.setScaleY(1.0f)
                            view2.setVisibility(0)
                            resetRecyclerViewState(view2)
                        }
                    } else {
                        // Cancelling needs a previous mode to return to, so a cancel whose target
                        // equals the current mode is treated as a broken state and throws.
                        if (viewMode == currentMode) {
                            Log.println(6, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, cancel changing to " + viewMode).toString())
                            throw IllegalStateException("Cannot cancel initial view mode change.")
                        }
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, cancel changing from " + currentMode + " to " + viewMode).toString())
                        val view3 = views[currentMode.ordinal]
                        if (view3 != null) {
                            view3.setAlpha(1.0f)
                            view3.setScaleX(1.0f)
                            view3.setScaleY(1.0f)
                            view3.setVisibility(0)
                            resetRecyclerViewState(view3)
                        }
                        val view4 = views[viewMode.ordinal]
                        if (view4 != null) {
                            view4.setVisibility(8)
                            val childCount2 = view4.getChildCount()
                            for (j in 0 until childCount2) {
                                val viewHolder = view4.N(view4.getChildAt(j))
                                if (viewHolder != null) {
                                    val gridHolder = viewHolder as? MediaGridViewHolder
                                    if (gridHolder != null) {
                                        gridHolder.setActive(false)
                                    }
                                }
                            }
                            resetRecyclerViewState(view4)
                        }
                    }
                    animationStartTime = 0L
                    cachedScale = 0f
                    scrollAnimator.cancel()
                    // The view-model's mode is only committed when the change was not a cancel. A
                    // cancel instead clears filmstripRequested, so the next change starts fresh.
                    val wasCancelling = filmstripRequested
                    val gridUpdateJob = this.gridUpdateJob
                    if (!wasCancelling) {
                        vm.setPropertyValue(MediaGridViewModel.viewModeKey, viewMode)
                        gridUpdateJob.cancel()
                        updateStickyHeader(currentMode)
                        updateStickyHeader(viewMode)
                    } else {
                        filmstripRequested = false
                    }
                    // Clearing the target mode and the enabled flag ends the switch, so later
                    // calls return false at the first check. VIEW_MODE_PROPERTY goes back to NaN.
                    putPropertyValue(nextViewModeKey, null)
                    putPropertyValue(enabledKey, false)
                    putPropertyValue(VIEW_MODE_PROPERTY, Float.NaN)
                    updateMediaListTopOffset()
                    ScheduledRunnable.tryPostNow(modeSwitchThrottle)
                    ScheduledRunnable.tryPostNow(deferredUpdate)
                    // The sticky-header refresh below runs for both modes on every path, including
                    // a cancel, after any pending grid update has been dropped.
                    gridUpdateJob.cancel()
                    updateStickyHeader(currentMode)
                    updateStickyHeader(viewMode)
                    return true
                }
            }
        }
    }

    /**
     * Selectable modes look the media up directly. Year modes look up its header item instead. Any
     * other mode, or media not found in the list, logs a message and returns false.
     */
    fun scrollMediaListViewTo(viewMode: ViewMode2, mediaInfo: MediaInfo2, flags: Float): Boolean {
        val mediaList = columnRanges[viewMode.ordinal]
        if (mediaList != null) {
            val listView = mediaListViews[viewMode.ordinal]
            if (listView != null) {
                verifyAccess()
                val vm = viewModel
                if (vm == null) {
                    u_2.v(this, 6, "scrollMediaListViewTo, no view-model")
                    return false
                }
                var index: Int
                if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    index = mediaList.indexOf(mediaInfo)
                } else {
                    if (viewMode in MediaGridViewModel.yearViewModes) {
                        val header = vm.getHeaderForMedia(viewMode, mediaInfo)
                        if (header != null) {
                            index = mediaList.indexOf(header)
                        } else {
                            index = -1
                        }
                    } else {
                        index = -1
                    }
                }
                if (index < 0) {
                    val tag = TaskUtils.galleryTag(getLogTag())
                    val message = ("scrollMediaListViewTo, media " + mediaInfo.key + " is not presented in the list for view mode " + viewMode).toString()
                    Log.println(5, tag, message)
                    return false
                }
                return scrollMediaListView(viewMode, listView, index, flags, 0L)
            }
        }
        return false
    }

    /**
     * While an animated scroll runs, IS_SCROLL_SUPPRESSED is set. The finally block restores it
     * only if it was false beforehand, so a suppression set by an outer caller survives. Only
     * lists using SpannedGridLayoutManager are scrolled. For any other layout manager this returns
     * false, but the follow-up work below is still posted.
     */
    fun scrollMediaListView(viewMode: ViewMode2, view: RecyclerView, index: Int, offsetY: Float, flags: Long): Boolean {
        verifyAccess()
        val suppressKey = IS_SCROLL_SUPPRESSED
        val cached = getPropertyValue(suppressKey)
        if ((flags and FLAG_SCROLL_ANIMATED) != 0L) {
            putPropertyValue(suppressKey, true)
        }
        var scrolled = false
        try {
            val layoutManager = view.getLayoutManager() as? SpannedGridLayoutManager
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(index, offsetY, 0)
                scrolled = true
            }
        } finally {
            if (!cached) {
                putPropertyValue(suppressKey, false)
            }
            // Scrolling a list for a mode that is not current schedules no UI refresh.
            if (viewMode == getPropertyValue(currentViewMode)) {
                if (getPropertyValue(fastScrollingState)) {
                    ScheduledRunnable.tryPostNow(dismissAnimator)
                } else {
                    ScheduledRunnable.tryPostNow(modeSwitchThrottle)
                }
                ScheduledRunnable.tryPostNow(gridUpdateJob)
            }
        }
        return scrolled
    }

    override fun onMediaCopyingCompleted() {
        pendingViewMode?.cancel()
        super.onMediaCopyingCompleted()
    }

    /**
     * Runs only while fast scrolling is active. It resets the drag and fast-scroll state and sets
     * fastScrollStartTime to -1. It then marks every visible grid holder as animated before
     * refreshing the scroller.
     */
    fun completeFastMediaListViewScrolling() {
        val scrollingKey = fastScrollingState
        if (getPropertyValue(scrollingKey)) {
            u_2.v(this, 5, "completeFastMediaListViewScrolling")
            isDragging = false
            if (bottomSheetState == SortComparator.DRAGGING) {
                bottomSheetState = SortComparator.COLLAPSED
            }
            fastScrollStartTime = -1L
            putPropertyValue(scrollingKey, false)
            putPropertyValue(IS_SCROLL_SUPPRESSED, false)
            putPropertyValue(fastScrollCancelState, false)
            val view = getMediaListViewFor(getPropertyValue(currentViewMode))
            if (view != null) {
                var i = 0
                val childCount = view.getChildCount()
                while (i < childCount) {
                    val viewHolder = view.N(view.getChildAt(i))
                    if (viewHolder != null) {
                        val gridHolder = viewHolder as? MediaGridViewHolder
                        if (gridHolder != null && !gridHolder.animated) {
                            gridHolder.animated = true
                        }
                    }
                    i++
                }
            }
            resetFastScrollVelocity()
            dataSource?.setActive(false)
            // The fast scroller is shown again only when the bottom sheet ended collapsed. Any
            // bottom sheet state other than DRAGGING is kept.
            val bottomSheetCollapsed = bottomSheetState == SortComparator.COLLAPSED
            updateFastScroller(bottomSheetCollapsed, bottomSheetCollapsed)
            ScheduledRunnable.tryPostNow(deferredUpdate)
        }
    }

    /**
     * Selection mode is left first. The runnable is created lazily and posted with a 300 ms delay,
     * and postIfAbsent keeps repeated start events from stacking posts. Completion cancels it.
     */
    override fun onMediaCopyingStarted() {
        viewModel?.exitSelectionMode()
        if (pendingViewMode == null) {
            pendingViewMode = ScheduledRunnable(this, MediaGridRunnable(this, 13))
        }
        pendingViewMode?.postIfAbsent(300L)
    }

    fun scheduleViewModeUpdate() {
        // The deferred update is only posted while the fragment is started. The per-view callback
        // below runs regardless.
        if (getPropertyValue(Fragment.startedProperty)) {
            deferredUpdate.postIfAbsent(33L)
        }
        forEachMediaListView(MediaGridFragmentCallback(this, 5))
    }

    fun updateFilmstripSelection() {
        if (view != null) {
            val filmstripFragment = filmstripFragment
            if (filmstripFragment != null) {
                val mediaInfo = filmstripFragment.getPropertyValue(FilmstripFragment.currentMediaInfo)
                if (mediaInfo != null) {
                    setSelectedMediaKey(this, mediaInfo.key)
                }
            }
        }
    }

    /**
     * Clears every per-mode slot, whether or not a view existed. The selection collection for each
     * mode is closed before its reference is dropped.
     */
    fun destroyMediaListViews() {
        verifyAccess()
        for (mode in ViewMode2.entries) {
            val index = mode.ordinal
            columnVisibility[index] = false
            gridSizes[index] = null
            val view = mediaListViews[index]
            if (view != null) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), ("destroyMediaListViews, view mode: " + mode).toString())
                releaseRecyclerView(mode, view)
                mediaListContainer?.removeView(view)
                mediaListViews[index] = null
            }
            mediaListViews[index] = null
            columnRanges[index] = null
            columnSelections[index]?.close()
            columnSelections[index] = null
            cachedGridHeights[index] = 0
        }
    }

    /**
     * Spacing is chosen by ordinal. Ordinal 8 has no spacing, and any ordinal above 8 throws.
     */
    fun getMediaGridSpacing(mode: ViewMode2): Int {
        return when (mode.ordinal) {
            0, 1, 2, 4, 5 -> resources.getDimensionPixelSize(R.dimen.gallery_media_spacing)
            3, 6, 7 -> resources.getDimensionPixelSize(R.dimen.gallery_sibling_media_spacing)
            8 -> 0
            else -> throw IllegalStateHandler(0)
        }
    }

    override fun onMediaDeletionCompleted() {
        resumeAnimator?.cancel()
        super.onMediaDeletionCompleted()
    }

    fun detachFromFilmstrip() {
        // The field is cleared before the renderer cache is reset and tasks are cancelled, so the
        // fragment no longer counts as attached while that runs.
        if (filmstripFragment == null) return
        u_2.v(this, 3, "detachFromFilmstrip")
        val fragment = filmstripFragment
        filmstripFragment = null
        resetRendererCache(fragment!!)
        cancelPendingTasks()
    }

    fun forEachMediaListView(action: (ViewMode2, RecyclerView) -> Unit) {
        verifyAccess()
        for (mode in ViewMode2.entries) {
            val view = mediaListViews[mode.ordinal] ?: continue
            action.invoke(mode, view)
        }
    }

    /**
     * Scrolling by the old padding top minus the new one keeps the content from shifting on
     * screen. For example, moving padding from 40 to 100 scrolls by -60.
     */
    fun setMediaListPadding(viewMode: ViewMode2, left: Int, top: Int, right: Int, bottom: Int) {
        verifyAccess()
        val listView = mediaListViews[viewMode.ordinal]
        if (listView != null) {
            val old = listView.getPaddingTop()
            listView.setPadding(left, top, right, bottom)
            listView.scrollBy(0, old - top)
            val currentMode = getPropertyValue(currentViewMode)
            if (viewMode == currentMode) {
                updateMediaListPadding(viewMode, listView)
            }
        }
    }

    /**
     * Mirrors onMediaCopyingStarted: a lazily created runnable is posted once after 300 ms and is
     * cancelled in onMediaDeletionCompleted.
     */
    override fun onMediaDeletionStarted() {
        if (resumeAnimator == null) {
            resumeAnimator = ScheduledRunnable(this, MediaGridRunnable(this, 1))
        }
        resumeAnimator?.postIfAbsent(300L)
    }

    abstract fun createFilmstripFragment(): FilmstripFragment
}
