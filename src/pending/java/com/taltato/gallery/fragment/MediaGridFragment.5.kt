package com.taltato.gallery.fragment

import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ApplicationHolder
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.event.EventKey
import app.ui.dispatch.UiDispatchTask
import drawable.HighlightDrawable
import com.taltato.gallery.fragment.MediaListAdapter
import app.gallery.ui.TouchableViewHolder
import app.media2.MediaInfo2
import media.MediaItem
import media.MediaProvider
import media.MediaProviders
import app.gallery.filter.MediaSectionHeader
import model.MediaTransitionItem
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.property.PropertyKey
import state.ListState
import app.task.CancellableTask
import app.task.ScheduledRunnable
import transition.TransitionController
import app.protobuf.FontSelector
import app.protobuf.RecycledObjects
import app.protobuf.ViewScrollHelper
import app.collection.ChangeAwareList
import app.collection.ItemChange
import app.collection.ListChange
import util.Logs
import app.collection.MediaList
import java.util.Locale
import java.util.Stack

abstract class MediaGridFragment<TViewModel : MediaGridViewModel> : SelectableMediaListFragment<TViewModel>() {
    companion object {
        lateinit var mediaListKey: EventKey
        lateinit var FastScrollerEnabledKey: PropertyKey<Boolean>
        lateinit var fastScrollingState: PropertyKey<Boolean>
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey<Boolean>
        lateinit var previousViewMode: PropertyKey<ViewMode2>
        lateinit var currentViewMode: PropertyKey<ViewMode2>
        lateinit var recycledLongSparseArrays: Stack<LongSparseArray<*>>
    }

    var filmstripFragment: FilmstripFragment? = null
    var filmstripRequested = false
    var containerReady = false
    var isMediaLongClicked = false
    var userScrolledMediaList = false
    var screenSizeThreshold = 0f
    var overlayContainerView: View? = null
    var overlayRootView: View? = null
    var bottomBarView: View? = null
    var dateLabel: TextView? = null
    var itemHeight = 0
    var sliderView: View? = null
    var sliderHighlight: HighlightDrawable? = null
    var gestureScale = 0f
    var gestureDetector: GestureDetector? = null
    var scaleGestureDetector: ScaleGestureDetector? = null
    var mediaListContainer: ViewGroup? = null
    var filmstripContainer: FrameLayout? = null
    var activeMediaListView: RecyclerView? = null
    var emptyAreaView: View? = null
    var focusedMediaItem: MediaItem? = null
    var mediaTransitionView: MediaTransitionView? = null
    var cachedScale = 0f
    var layoutUpdate: ScheduledRunnable? = null
    var hasPendingLayout = false
    lateinit var backAnimator: ScheduledRunnable
    lateinit var listStates: Array<ListState?>
    lateinit var visibleRanges: Array<IntArray?>
    lateinit var mediaListLines: Array<ChangeAwareList<*>?>
    lateinit var endingViewportLineCounts: FloatArray
    lateinit var startingViewportLineCounts: FloatArray
    var overlayState: OverlayState? = null
    lateinit var mediaListViews: Array<RecyclerView?>
    lateinit var headerViews: Array<View?>
    lateinit var adapters: Array<MediaListAdapter?>
    lateinit var footerViews: Array<View?>
    lateinit var columnHeights: IntArray
    lateinit var deferredUpdate: ScheduledRunnable
    lateinit var transitionController: TransitionController
    lateinit var preDecodeTasks: Array<LongSparseArray<CancellableTask>?>
    lateinit var pendingUpdate: ScheduledRunnable
    lateinit var dismissAnimator: ScheduledRunnable
    lateinit var scheduledUpdate: ScheduledRunnable
    lateinit var gridUpdateQueue: ScheduledRunnable
    var mediaProvider: MediaProvider? = null

    final override fun scrollCurrentListToTop(): Boolean {
        app.protobuf.Preconditions.y(this)
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = mediaListViews[viewMode.ordinal] ?: return false
        completeFastMediaListViewScrolling()
        mediaListView.r0()
        return true
    }

    open fun onMediaListChanged(
        viewMode: ViewMode2,
        mediaList: MediaList,
        e: ListChange,
    ) {
        val viewModeIndex = viewMode.ordinal
        val eventType = e.type

        // These change types invalidate the cached viewport line counts.
        when (eventType.ordinal) {
            // For the other change types the cached starting and ending counts stay in place.
            0, 2, 4, 7 -> {
                startingViewportLineCounts.fill(0f)
                endingViewportLineCounts.fill(0f)
            }
        }

        if (viewMode == getPropertyValue(currentViewMode)) {
            val items = mediaList.items
            // Once the user has scrolled, new items are not auto-scrolled into view; the flag
            // clears only when the list becomes empty.
            if (userScrolledMediaList) {
                if (items.isEmpty()) {
                    userScrolledMediaList = false
                }
            } else if (!items.isEmpty() && eventType == ItemChange.ADDED && e.newIndex == 0) {
                mainHandler.post(UiDispatchTask(this, mediaList, viewModeIndex))
            }

            if (overlayState == OverlayState.COLLAPSED) {
                ScheduledRunnable.tryPostNow(scheduledUpdate)
            }
        }
        ScheduledRunnable.tryPostNow(gridUpdateQueue)
        // postIfAbsent does not repost when an update is already waiting, so a burst of changes
        // gives one deferred update 33 ms later.
        deferredUpdate.postIfAbsent(33L)
    }

    open fun setupMediaListContainer(container: ViewGroup, args: Bundle?) {
        var scrollTarget = -1
        val viewMode = getPropertyValue(currentViewMode)
        containerReady = true
        changeViewMode(viewMode, false)
        val mediaListView = mediaListViews[viewMode.ordinal]!!
        if (args != null) {
            // A pending layout skips the restore; updateFilmstripSelection below is skipped for
            // the same reason.
            if (!hasPendingLayout) {
                // Restore the first visible position of the current view mode.
                val name = viewMode.toString().lowercase(Locale.ROOT)
                val firstVisiblePosition = args.getInt("first_visible_position_$name", -1)
                if (firstVisiblePosition >= 0) {
                    val mediaGridViewModel = viewModel
                    val spannedGridLayoutManager =
                        mediaListView.layoutManager as? SpannedGridLayoutManager
                    val spanCount = spannedGridLayoutManager?.spanCount ?: 1
                    val lines = mediaListLines[viewMode.ordinal]!!
                    val lineCount = lines.size
                    if (mediaGridViewModel != null && viewMode in MediaGridViewModel.sectionedViewModes) {
                        // Prefer a section header at or shortly before the saved position.
                        val start = Math.max(0, firstVisiblePosition - spanCount)
                        for (i in firstVisiblePosition downTo start) {
                            // The bound check protects against a saved position past the end of a
                            // list that shrank since it was saved.
                            if (i < lineCount && lines[i] is MediaSectionHeader) {
                                scrollTarget = i
                                break
                            }
                        }
                    }
                    if (scrollTarget >= 0) {
                        scrollMediaListView(
                            viewMode,
                            mediaListView,
                            scrollTarget,
                            Float.NaN,
                            0L
                        )
                    } else if (lineCount > 0) {
                        // With no header found, the saved position is clamped to the last line; an
                        // empty list is not scrolled.
                        scrollMediaListView(
                            viewMode,
                            mediaListView,
                            Math.min(
                                firstVisiblePosition,
                                lineCount - 1
                            ),
                            Float.NaN,
                            0L
                        )
                    }
                }
            } else {
                androidx.lifecycle.u_2.v(
                    this,
                    5,
                    "onMediaListViewContainerReady, skip restoring position of media list view"
                )
            }
        }

        if (!hasPendingLayout) {
            updateFilmstripSelection()
        }

        val filmstripContainer = FrameLayout(q0())
        container.addView(filmstripContainer)
        this.filmstripContainer = filmstripContainer
        val emptyAreaView = View(N())
        emptyAreaView.setOnTouchListener(MediaFragmentTouchListener(this, 0))
        container.addView(emptyAreaView)
        this.emptyAreaView = emptyAreaView

        val overlayRoot = LayoutInflater.from(r0())
            .inflate(R.layout.filmstrip_of_entrance, container, false)
        val bottomBar =
            overlayRoot.requireViewById<View>(R.id.bottom_bar_of_filmstrip_activity)
        bottomBar.setOnTouchListener(EmptyTouchListener(1))
        val dateLabel = bottomBar.requireViewById<TextView>(R.id.date_of_image_viewer)
        FontSelector.applyLocaleFont(dateLabel)
        this.dateLabel = dateLabel
        bottomBarView = bottomBar
        val overlayContainer =
            overlayRoot.requireViewById<View>(R.id.overlay_container_of_filmstrip_activity)
        overlayContainer.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 2))
        updateMediaListPadding(viewMode, mediaListView)
        val slider =
            overlayContainer.requireViewById<View>(R.id.image_viewer_slider)
        val highlight = HighlightDrawable(r0())
        sliderHighlight = highlight
        slider.foreground = highlight
        slider.setOnTouchListener(MediaFragmentTouchListener(this, 1))
        sliderView = slider
        overlayContainerView = overlayContainer
        container.addView(overlayRoot)
        overlayRootView = overlayRoot
        // Runs only after the overlay views are assigned, since the update reads them;
        // hasPendingLayout is then cleared for the next setup.
        scheduledUpdate.runImmediately()
        hasPendingLayout = false
    }

    fun onMediaViewportChanged(
        viewMode: ViewMode2,
        view: RecyclerView,
    ) {
        if (getPropertyValue(FastScrollerEnabledKey) &&
            (viewMode == getPropertyValue(currentViewMode) || viewMode == getPropertyValue(previousViewMode))
        ) {
            backAnimator.runImmediately()
        }
    }

    fun attachToFilmstrip(): Boolean {
        // Returns true without reattaching if a filmstrip is already attached.
        if (filmstripFragment != null) {
            return true
        }
        filmstripFragment = getFilmstripFragment()
        val fragment = filmstripFragment
        if (fragment != null) {
            androidx.lifecycle.u_2.v(this, 3, "attachToFilmstrip")
            onFilmstripAttached(fragment)
            // Pending tasks are cancelled only after a successful attach.
            cancelPendingTasks()
            return true
        }
        androidx.lifecycle.u_2.v(this, 5, "attachToFilmstrip, filmstrip not found")
        return false
    }

    open fun updateViewportLineCounts(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        firstVisiblePosition: Int,
        lastVisiblePosition: Int,
        updateFastScroller: Boolean,
    ) {
        val viewModeIndex = viewMode.ordinal
        // The range array for each view mode is made once and reused; [0] is the first visible
        // position and [1] the last.
        val range = visibleRanges[viewModeIndex] ?: IntArray(2)
        range[0] = firstVisiblePosition
        range[1] = lastVisiblePosition
        visibleRanges[viewModeIndex] = range
        deferredUpdate.postIfAbsent(33L)
        if (viewMode == getPropertyValue(currentViewMode)) {
            gridUpdateQueue.runImmediately()
        }
        if (getPropertyValue(fastScrollingState)) {
            dismissAnimator.runImmediately()
        } else {
            updateFastScroller(updateFastScroller, false)
        }
        // The boxed value is taken from a pool and given back right after it is posted.
        val lastPosition = RecycledObjects.obtain(lastVisiblePosition)
        putValue(mediaListKey, lastPosition)
        lastPosition.recycle()
        updateMediaListTopOffset()
    }

    override fun b0(context: androidx.fragment.app.a_2) {
        super.b0(context)
        val application = ApplicationHolder.current()
        addDisposable(application.observe(GalleryApplication.configurationState, MediaGridPropertyChangedHandler(this, 0)))
        addDisposable(application.observe(GalleryApplication.uiState, MediaGridPropertyChangedHandler(this, 1)))
        if (context is BaseActivity) {
            addDisposable(context.observe(BaseActivity.windowState, MediaGridPropertyChangedHandler(this, 2)))
            addDisposable(context.observe(BaseActivity.insetsState, MediaGridPropertyChangedHandler(this, 3)))
            addDisposable(context.observe(BaseActivity.screenWidth, ScreenSizeChangedHandler(this, context, 0)))
            addDisposable(context.observe(BaseActivity.screenHeight, ScreenSizeChangedHandler(this, context, 1)))
            // Threshold is a quarter of the shorter screen side, e.g. 1080 x 2400 gives 270.
            screenSizeThreshold = Math.min(
                context.getPropertyValue(BaseActivity.screenHeight),
                context.getPropertyValue(BaseActivity.screenWidth)
            ) * 0.25f
        }
        if (context is EntryActivity) {
            addDisposable(
                context.observe(
                    EntryActivity.isScrollingEntryFragmentsViewPagerProperty,
                    MediaGridPropertyChangedHandler(this, 4)
                )
            )
        }
    }

    fun calculateEndingViewportLineCount(viewMode: ViewMode2): Float {
        val mediaListView = mediaListViews[viewMode.ordinal]
        var lineCount = 0f
        if (mediaListView == null) {
            androidx.lifecycle.u_2.v(this, 6, "calculateEndingViewportLineCount, no media list view")
            return 0f
        }
        val layoutManager = mediaListView.layoutManager as? SpannedGridLayoutManager
        if (layoutManager == null) {
            androidx.lifecycle.u_2.v(this, 6, "calculateEndingViewportLineCount, layout manager is null")
            return 0f
        }
        // A cached value above 0 is reused; 0 means not yet computed, so an empty list is measured
        // again on every call. onMediaListChanged resets the cache to 0.
        val cachedLineCount = endingViewportLineCounts[viewMode.ordinal]
        if (cachedLineCount > 0f) {
            return cachedLineCount
        }

        // Only orientation 1 (vertical) is handled.
        val orientation = layoutManager.orientation
        if (orientation == 0) {
            throw m4.b_2()
        }
        if (orientation != 1) {
            throw m4.b_2()
        }
        // Called before reading sizes so lines and padding are up to date for the measurement.
        layoutManager.z()
        // Viewport height is the layout manager's height less both vertical paddings.
        val viewportHeight = layoutManager.o - layoutManager.M() - layoutManager.J()
        val totalLines = layoutManager.getLineCount()
        if (totalLines > 0) {
            val recyclerView = layoutManager.getRecyclerView()
            val state = if (recyclerView != null) ViewScrollHelper.getState(recyclerView) else null
            val recycler = if (recyclerView != null) ViewScrollHelper.getRecycler(recyclerView) else null
            // Walk back from the last line to the one crossing the top of the last viewport.
            var index = totalLines
            while (true) {
                index--
                val line = layoutManager.ensureLine(index, state, recycler)
                if (line != null) {
                    // The line index values come from how this layout manager numbers its lines;
                    // the walk assumes they grow top to bottom. firstHiddenY is the top of the
                    // last full viewport: the bottom of the last line minus the viewport height,
                    // floored at 0 so a list shorter than one screen starts at its top.
                    val firstHiddenY = Math.max(0, layoutManager.lines[totalLines - 1].bottom - viewportHeight)
                    val top = line.top
                    // Skip lines wholly below or wholly above firstHiddenY; only the line that
                    // crosses it, with top <= firstHiddenY < bottom, ends the walk.
                    if (top > firstHiddenY || line.bottom <= firstHiddenY) {
                        continue
                    }
                    // Fraction of the crossing line hidden above the last viewport. Example: top
                    // 900, firstHiddenY 1000, height 300 gives 100 / 300 = 0.33.
                    lineCount = (firstHiddenY - top).toFloat() / line.height()
                }
                // Lines from index to the end, less the hidden part of the crossing line. Example:
                // 20 lines, crossing line 16 hidden by 0.33, gives 20 - 16 - 0.33 = 3.67 lines
                // visible at the end. If ensureLine returns null, no fraction is taken off.
                lineCount = totalLines - index - lineCount
                break
            }
        }
        endingViewportLineCounts[viewMode.ordinal] = lineCount
        Log.println(
            Log.DEBUG,
            Logs.tagOf(getLogTag()),
            "calculateEndingViewportLineCount, lineCount: $lineCount, viewMode: $viewMode"
        )
        return lineCount
    }

    open fun onMediaLongClick(
        viewMode: ViewMode2,
        holder: TouchableViewHolder,
        mediaInfo: MediaInfo2,
    ): Boolean {
        Log.println(
            Log.DEBUG,
            Logs.tagOf(getLogTag()),
            "onMediaLongClick, media: " + mediaInfo.key
        )
        val viewModel = viewModel
        if (viewModel != null) {
            val reason: String
            if (getPropertyValue(IS_OPENING_FILMSTRIP)) {
                reason = "onMediaLongClick, opening filmstrip"
            } else if (filmstripFragment != null) {
                reason = "onMediaLongClick, filmstrip was opened"
            } else {
                val entryActivity = L() as? EntryActivity
                if (entryActivity != null &&
                    entryActivity.getPropertyValue(EntryActivity.isScrollingEntryFragmentsViewPagerProperty)
                ) {
                    reason = "onMediaLongClick, viewpager of entry fragments is being scrolled"
                } else if (getPropertyValue(Fragment.BACKING_TO_PREVIOUS_PAGE)) {
                    reason = "onMediaLongClick, backing to previous page"
                } else {
                    // The flag is set before the selection mode check, so a long click in an
                    // existing selection still counts as handled by the long click path.
                    isMediaLongClicked = true
                    // In a selection mode other than NONE, the long click returns false and leaves
                    // the selection as it is.
                    if (getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE) {
                        return false
                    }
                    if (viewModel.enterSelectionMode(SelectionMode.MULTIPLE)) {
                        viewModel.selectMedia(mediaInfo.key)
                        return true
                    }
                    reason = "onMediaLongClick, unable to enter selection mode"
                }
            }
            androidx.lifecycle.u_2.v(this, 5, reason)
            return false
        }
        return false
    }

    override fun c0(bundle: Bundle?) {
        super.c0(bundle)
        // Reattaches only when the saved state says the filmstrip was attached.
        if (bundle != null && bundle.getBoolean("is_filmstrip_attached", false)) {
            attachToFilmstrip()
        }
        userScrolledMediaList =
            bundle?.getBoolean("is_user_scrolled_media_list_view", false) ?: false
    }

    open fun resolveSelectionMode(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        mediaInfo: MediaInfo2,
        x: Int,
        y: Int
    ): DisplayMode {
        // Non-local media always gets DisplayMode.NONE.
        if (!mediaInfo.isLocal()) {
            return DisplayMode.NONE
        }
        when (viewMode.ordinal) {
            2, 3, 6, 7 -> {
                // For view modes 2, 3, 6 and 7, only y above 1 gives BOTH.
                if (y > 1) {
                    return DisplayMode.BOTH
                }
                return DisplayMode.NONE
            }

            else -> return DisplayMode.NONE
        }
    }

    override fun e0() {
        detachFromFilmstrip()
        mediaProvider = MediaProviders.DEFAULT
        super.e0()
    }

    fun calculateStartingViewportLineCount(viewMode: ViewMode2): Float {
        val mediaListView = mediaListViews[viewMode.ordinal]
        var fractionOutside = 0f
        if (mediaListView == null) {
            androidx.lifecycle.u_2.v(this, 6, "calculateStartingViewportLineCount, no media list view")
            return 0f
        }
        val layoutManager = mediaListView.layoutManager as? SpannedGridLayoutManager
        if (layoutManager == null) {
            androidx.lifecycle.u_2.v(this, 6, "calculateStartingViewportLineCount, layout manager is null")
            return 0f
        }
        // Same caching rule as the ending count: only positive values are reused.
        val cachedLineCount = startingViewportLineCounts[viewMode.ordinal]
        if (cachedLineCount > 0f) {
            return cachedLineCount
        }

        // Only orientation 1 (vertical) is handled.
        val orientation = layoutManager.orientation
        if (orientation == 0) {
            throw m4.b_2()
        }
        if (orientation != 1) {
            throw m4.b_2()
        }
        layoutManager.z()
        val viewportHeight = layoutManager.o - layoutManager.M() - layoutManager.J()
        val recyclerView = layoutManager.getRecyclerView()
        val state = if (recyclerView != null) ViewScrollHelper.getState(recyclerView) else null
        val recycler = if (recyclerView != null) ViewScrollHelper.getRecycler(recyclerView) else null
        // Count lines from the start up to the one crossing the bottom of the first viewport.
        var index = 0
        while (true) {
            val line = layoutManager.ensureLine(index, state, recycler) ?: break
            if (line.top < viewportHeight) {
                val bottom = line.bottom
                if (bottom >= viewportHeight) {
                    // Part of the crossing line hanging below the viewport. Example: viewport
                    // 1000, line 900..1200 gives (1200 - 1000) / 300 = 0.67.
                    fractionOutside = (bottom - viewportHeight).toFloat() / line.height()
                    index++
                    break
                }
            }
            index++
        }
        // Example: crossing line at index 3 ends the walk with index 4, so 4 - 0.67 = 3.33 lines
        // fill the first viewport. If every line fits, the count is the total line count with no
        // fraction.
        val startingLineCount = index - fractionOutside
        startingViewportLineCounts[viewMode.ordinal] = startingLineCount
        Log.println(
            Log.DEBUG,
            Logs.tagOf(getLogTag()),
            "calculateStartingViewportLineCount, lineCount: $startingLineCount, viewMode: $viewMode"
        )
        return startingLineCount
    }

    open fun calculateTransitionAlphas(
        fromViewMode: ViewMode2,
        toViewMode: ViewMode2,
        fromItem: MediaTransitionItem,
        toItem: MediaTransitionItem,
        progress: Float,
        alpha: FloatArray
    ) {
        // The same media on both sides keeps the source fully shown and the target hidden, so no
        // cross-fade shows. Otherwise the target fades in with progress.
        if (fromItem.media.key == toItem.media.key) {
            alpha[0] = 1.0f
            alpha[1] = 0.0f
            return
        }
        alpha[0] = 1.0f
        alpha[1] = progress
    }

    override fun f0() {
        destroyMediaListViews()
        mediaListContainer = null
        val columnHeights = this.columnHeights
        for (i in columnHeights.indices) {
            columnHeights[i] = 0
        }
        containerReady = false

        androidx.lifecycle.u_2.v(this, 5, "cancelPreDecodeThumbnailImages")
        val preDecodeTasks = this.preDecodeTasks
        // Each pre-decode task is cancelled and the emptied array is pushed to the shared pool for
        // reuse, not thrown away.
        for (i in preDecodeTasks.indices) {
            val tasks = preDecodeTasks[i]
            if (tasks != null) {
                val size = tasks.size()
                for (j in 0 until size) {
                    tasks.valueAt(j).cancel()
                }
                tasks.clear()
                preDecodeTasks[i] = null
                recycledLongSparseArrays.push(tasks)
            }
        }

        deferredUpdate.cancel()
        mediaTransitionView = null
        overlayContainerView = null
        overlayRootView = null
        bottomBarView = null
        dateLabel = null
        sliderView = null
        filmstripContainer = null
        emptyAreaView = null
        val adapters = this.adapters
        for (i in adapters.indices) {
            adapters[i] = null
            headerViews[i] = null
            footerViews[i] = null
        }
        scaleGestureDetector = null
        gestureDetector = null
        // Drops the observers added in b0; f0 clears hasPendingLayout before the base call.
        disposeAll()
        hasPendingLayout = false
        super.f0()
    }

    fun toggleFilmstrip(toggle: Boolean) {
        // Does nothing while the fast scroller is off, and filmstripRequested stays unchanged.
        if (!getPropertyValue(FastScrollerEnabledKey)) {
            return
        }
        filmstripRequested = true
        if (toggle) {
            // Toggling swaps the cached scale to its complement, e.g. 0.25 becomes 0.75.
            cachedScale = 1 - cachedScale
            completeChangingViewMode(true)
            return
        }
        completeChangingViewMode(false)
    }
}
