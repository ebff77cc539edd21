package com.taltato.gallery.fragment

import android.content.Context
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.collection.ColumnRange
import app.collection.Logger
import app.collection.MediaList
import app.entry.callbacks.MediaActionDispatcher
import app.extras.MediaExtras
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.gallery.ui.MediaGridViewHolder
import app.gallery.ui.TagLabelHolder
import app.gallery.ui.ViewScrapPool
import app.gallery.ui.cancelTouch
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.property.PropertyKey
import app.task.ScheduledRunnable
import app.task.SchedulingPolicy
import app.task.currentThreadHandler
import app.core.verifyAccess
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView
import com.taltato.gallery.view.SpannedGridLayoutManager

// Layout Configuration constants
const val LANDSCAPE_WIDTH_THRESHOLD: Int = 1260

abstract class MediaGridFragment<TViewModel : MediaGridViewModel> : SelectableMediaListFragment<TViewModel>() {

    // View references
    var mediaListContainer: ViewGroup? = null
    var mediaTransitionView: MediaTransitionView? = null
    var mediaListView: RecyclerView? = null
    var filmstripContainer: FrameLayout? = null
    var filmstripFragment: FilmstripFragment? = null

    // Touch handling state
    var activeTouchId: Int = -1
    var lastTouchX: Float = Float.NaN
    var lastTouchY: Float = Float.NaN
    var alwaysDragSelect: Boolean = false
    var transitionProgress: Float = 0f
    var alphaOut: Float = 0f
    var userScrolledMediaList: Boolean = false
    var isRestoring: Boolean = false
    var deselectMode: Boolean = false
    var isTransitioning: Boolean = false
    var containerReady: Boolean = false

    val pendingDeselectKeys: HashSet<MediaKey> = HashSet()
    val dismissedMediaKeys: HashSet<MediaKey> = HashSet()

    // Gesture detectors
    var gestureDetector: GestureDetector? = null
    var scaleGestureDetector: ScaleGestureDetector? = null

    // Drag selection state
    var lastSelectedIndex: Int = -1
    var autoScrollSpeed: Float = 0f      // Pixels per millisecond for auto-scroll
    var activeIndex: Int = 0             // Edge detection zone for auto-scroll (pixels)
    var autoScrollAmount: Int = 0        // Scroll amount of the first auto-scroll step
    var lastAutoScrollTime: Long = 0L    // Timestamp of last auto-scroll

    // Last pointer position while drag-selecting
    var gridScrollFraction: Float = Float.NaN
    var gridScrollOffset: Float = Float.NaN

    // Smaller side of the default display, in pixels
    var fastScrollOffset: Int = 0

    // Scheduled tasks
    var backAnimator: ScheduledRunnable? = null
    var mediaListLoader: ScheduledRunnable? = null
    lateinit var autoScrollTimer: ScheduledRunnable
    var activeLoader: ScheduledRunnable? = null
    var headerAnimator: ScheduledRunnable? = null
    var filmstripBackgroundAnimator: ScheduledRunnable? = null
    var cachedScale: Float = Float.NaN

    // Layout tracking
    var layoutUpdateFrame: ScheduledRunnable? = null
    lateinit var mediaListRefresher: ScheduledRunnable

    // Media list adapters and state
    lateinit var adapters: Array<TagLabelHolder?>
    lateinit var gridInsets: Array<Insets?>
    lateinit var columnVisibility: Array<MediaExtras?>
    lateinit var mediaListViewInitialized: BooleanArray
    lateinit var columnRanges: Array<ColumnRange?>
    lateinit var deferredUpdate: ScheduledRunnable
    lateinit var mediaListViews: Array<RecyclerView?>

    companion object {
        lateinit var IS_DRAG_ENABLED: PropertyKey<Boolean>
        lateinit var IS_SCROLL_SUPPRESSED: PropertyKey<Boolean>
        lateinit var IS_SCALE_GESTURE_DETECTED: PropertyKey<Boolean>
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey<Boolean>
        lateinit var IS_TRANSITIONING: PropertyKey<Boolean>
        lateinit var currentViewMode: PropertyKey<ViewMode2>
        lateinit var FastScrollerEnabledKey: PropertyKey<Boolean>
        lateinit var MEDIA_LIST_TOP_OFFSET: PropertyKey<Float>

        // Recycled view pool capacity per view mode for view type 0
        lateinit var ITEM_VIEW_POOL_SIZES: IntArray

        // Recycled view pool capacity per view mode for view type 2
        lateinit var SECTION_VIEW_POOL_SIZES: IntArray

        // Recycled view pool capacity per view mode for view type 1
        lateinit var YEAR_VIEW_POOL_SIZES: IntArray
    }

    open fun setupMediaListView(viewMode: ViewMode2, mediaList: MediaList, listView: RecyclerView) {
        // The smaller side of the default display is measured once and cached; 0 means not yet
        // measured, so if the display is unavailable it is tried again on the next call.
        if (fastScrollOffset == 0) {
            val displayManager = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            if (display != null) {
                val metrics = DisplayMetrics()
                display.getRealMetrics(metrics)
                // Using the smaller side keeps the value the same in portrait and landscape.
                fastScrollOffset = Math.min(metrics.widthPixels, metrics.heightPixels)
                Log.println(Log.DEBUG, Logger.buildTag(logTag()), "onSetupMediaListView, get default display small size: $fastScrollOffset")
            }
        }

        // Determine base cell dimension by view mode
        val cellDimension: Int = when (viewMode.ordinal) {
            0 -> resources.getDimensionPixelSize(2131165936)
            1 -> resources.getDimensionPixelSize(2131165935)
            2 -> resources.getDimensionPixelSize(2131165937)
            3 -> {
                // View modes 3, 6 and 7 switch to a different cell dimension when the display's
                // smaller side reaches LANDSCAPE_WIDTH_THRESHOLD.
                if (fastScrollOffset >= LANDSCAPE_WIDTH_THRESHOLD) {
                    resources.getDimensionPixelSize(2131165939)
                } else {
                    resources.getDimensionPixelSize(2131165938)
                }
            }
            4 -> resources.getDimensionPixelSize(2131165930)
            5 -> resources.getDimensionPixelSize(2131165929)
            6 -> {
                if (fastScrollOffset >= LANDSCAPE_WIDTH_THRESHOLD) {
                    resources.getDimensionPixelSize(2131165934)
                } else {
                    resources.getDimensionPixelSize(2131165931)
                }
            }
            7 -> {
                if (fastScrollOffset >= LANDSCAPE_WIDTH_THRESHOLD) {
                    resources.getDimensionPixelSize(2131165933)
                } else {
                    resources.getDimensionPixelSize(2131165932)
                }
            }
            // View mode 8 has no cell dimension, which makes the column count below fall back to
            // 1.
            8 -> 0
            else -> throw NoWhenBranchMatchedException()
        }
        val viewWidth = requireView().width
        // At least one column is always used; for example a 1080-pixel view with 260-pixel cells
        // gives 4 columns, and a cell of 0 or 1 gives 1.
        val columnCount = if (cellDimension > 1) Math.max(1, viewWidth / cellDimension) else 1
        val sectionViewPoolSizes = SECTION_VIEW_POOL_SIZES
        val itemViewPoolSizes = ITEM_VIEW_POOL_SIZES
        // Each branch picks its own adapter and recycled view types; the last argument of
        // SpannedGridCallback differs per branch (0, 1 or 2).
        when (viewMode.ordinal) {
            0, 1, 2, 3, 4, 5 -> {
                listView.setAdapter(MediaGridAdapter(this, viewMode, mediaList, listView))
                // Item animations are switched off for every view mode.
                listView.setItemAnimator(null)
                val layoutManager = SpannedGridLayoutManager(columnCount)
                layoutManager.setSpanSizeLookup(MediaGridSpanLookup(this, viewMode, listView, mediaList, columnCount))
                layoutManager.onLayoutChangeListener = SpannedGridCallback(this, viewMode, listView, 0)
                listView.setLayoutManager(layoutManager)
                val pool = ViewScrapPool()
                // Both pool-size arrays are indexed by view mode ordinal, so they need an entry
                // for every ordinal that reaches this branch.
                pool.setMaxRecycledViews(0, itemViewPoolSizes[viewMode.ordinal])
                pool.setMaxRecycledViews(2, sectionViewPoolSizes[viewMode.ordinal])
                listView.setRecycledViewPool(pool)
            }
            6, 7 -> {
                listView.setAdapter(SectionGridAdapter(this, viewMode, mediaList, listView))
                listView.setItemAnimator(null)
                val layoutManager = SpannedGridLayoutManager(columnCount)
                layoutManager.setSpanSizeLookup(MediaGridSpanLookup(this, viewMode, listView, mediaList, columnCount))
                layoutManager.onLayoutChangeListener = SpannedGridCallback(this, viewMode, listView, 1)
                listView.setLayoutManager(layoutManager)
                val pool = ViewScrapPool()
                pool.setMaxRecycledViews(0, itemViewPoolSizes[viewMode.ordinal])
                pool.setMaxRecycledViews(2, sectionViewPoolSizes[viewMode.ordinal])
                listView.setRecycledViewPool(pool)
            }
            8 -> {
                listView.setAdapter(YearGridAdapter(this, mediaList))
                listView.setItemAnimator(null)
                val layoutManager = SpannedGridLayoutManager(columnCount)
                layoutManager.setSpanSizeLookup(MediaGridSpanLookup(this, viewMode, listView, mediaList, columnCount))
                layoutManager.onLayoutChangeListener = SpannedGridCallback(this, viewMode, listView, 2)
                listView.setLayoutManager(layoutManager)
                val pool = ViewScrapPool()
                // The year grid only recycles view type 1, so only that pool size is set here.
                pool.setMaxRecycledViews(1, YEAR_VIEW_POOL_SIZES[viewMode.ordinal])
                listView.setRecycledViewPool(pool)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        listView.addOnLayoutChangeListener(FragmentLayoutListener(1, viewMode, this))
        listView.j(MediaScrollListener(this, viewMode, 0))

        // Inter-item spacing
        val divider = getMediaGridSpacing(viewMode)
        val horizontalDivider = if (viewMode == ViewMode2.YEAR) {
            resources.getDimensionPixelSize(2131165950)
        } else {
            // Every mode but YEAR takes the grid spacing off its side inset.
            resources.getDimensionPixelSize(2131165949) - divider
        }

        // Outer insets per view mode: left/right = horizontalDivider, top/bottom from resources
        val outerInsets: Insets = when (viewMode.ordinal) {
            0 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165956), horizontalDivider, resources.getDimensionPixelSize(2131165945))
            1 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165955), horizontalDivider, resources.getDimensionPixelSize(2131165944))
            2 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165957), horizontalDivider, resources.getDimensionPixelSize(2131165946))
            3 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165958), horizontalDivider, resources.getDimensionPixelSize(2131165947))
            4 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165952), horizontalDivider, resources.getDimensionPixelSize(2131165941))
            5 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165951), horizontalDivider, resources.getDimensionPixelSize(2131165940))
            6 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165953), horizontalDivider, resources.getDimensionPixelSize(2131165942))
            7 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165954), horizontalDivider, resources.getDimensionPixelSize(2131165943))
            8 -> Insets.of(horizontalDivider, resources.getDimensionPixelSize(2131165959), horizontalDivider, resources.getDimensionPixelSize(2131165948))
            else -> throw NoWhenBranchMatchedException()
        }
        // Apply outer insets as padding
        listView.setPadding(outerInsets.left, outerInsets.top, outerInsets.right, outerInsets.bottom)
        // The insets are stored per view mode so autoScrollAtEdge can read them for the current
        // mode.
        gridInsets[viewMode.ordinal] = outerInsets

        // If this is the currently active view mode, update its padding
        if (viewMode == getProperty(currentViewMode)) {
            updateMediaListPadding(viewMode, listView)
        }

        C0()

        // The layout update runnable is created once and reused; each setup posts it again with no
        // delay.
        if (layoutUpdateFrame == null) {
            layoutUpdateFrame = ScheduledRunnable(MediaGridRunnable(this, 14))
        }
        layoutUpdateFrame!!.post(0L)
    }

    /**
     * Clearing mediaListView ends forwarding, so later events of the same gesture do not reach the
     * list.
     */
    fun cancelDispatchingTouchEvent() {
        if (mediaListView != null) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "cancelDispatchingTouchEventToMediaListView, view mode: ${getProperty(currentViewMode)}")
            mediaListView!!.cancelTouch()
            mediaListView = null
        }
    }

    open fun onTouchOnMediaListView(viewMode: ViewMode2, listView: RecyclerView, event: MotionEvent) {
        val action = event.action
        var isDragSelecting = false
        val isTouchEnded: Boolean
        // UP and CANCEL reset the drag state first, but the event is still forwarded below so the
        // list sees the end of the touch.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            isTouchEnded = false
        } else {
            resetTouchState()
            isTouchEnded = true
        }
        // On DOWN the touched item decides the drag direction: starting on an unselected item
        // selects while dragging, starting on a selected one deselects.
        if (action == MotionEvent.ACTION_DOWN) {
            Log.println(Log.DEBUG, Logger.buildTag(logTag()), "onTouchOnMediaListView, start dispatching touch events to media list view of $viewMode")
            mediaListView = listView
            val x = event.x
            val y = event.y
            val currentListView = getMediaListView()
            if (currentListView != null) {
                val childView = currentListView.findChildViewUnder(x, y)
                if (childView != null) {
                    val itemView = currentListView.findContainingItemView(childView)
                    val viewHolder = if (itemView == null) null else currentListView.N(itemView)
                    if (viewHolder is MediaGridViewHolder) {
                        val isSelected = viewHolder.isSelected
                        if (isSelected != null) {
                            deselectMode = !isSelected
                        }
                        activeTouchId = viewHolder.b()
                        lastTouchX = x
                        lastTouchY = y
                    }
                }
            }
        }
        scaleGestureDetector?.onTouchEvent(event)
        val isGestureHandled: Boolean? = gestureDetector?.onTouchEvent(event)
        // Drag-selection and edge auto-scroll only run on MOVE events the gesture detector did not
        // consume, and only while isRestoring is set.
        if (isGestureHandled == false && isRestoring && action == MotionEvent.ACTION_MOVE) {
            autoScrollAtEdge(event.y)
            isDragSelecting = updateDragSelection(event.x, event.y)
            // The last pointer position is kept so the VSYNC-scheduled callback can use it on the
            // next frame.
            gridScrollFraction = event.x
            gridScrollOffset = event.y
            if (headerAnimator == null) {
                val callback = MediaGridRunnable(this, 9)
                val handler = currentThreadHandler()
                headerAnimator = ScheduledRunnable(handler, SchedulingPolicy.VSYNC, callback)
            }
            headerAnimator!!.post(0L)
        }
        val scaleDetector = scaleGestureDetector
        // Events go to the list only when no fast scroll, scale gesture, consumed gesture or drag
        // selection is active; otherwise forwarding is cancelled, except that end events are
        // always passed on.
        if (!getProperty(FastScrollerEnabledKey) &&
            (scaleDetector == null || !scaleDetector.isInProgress) &&
            isGestureHandled != true && !isDragSelecting
        ) {
            mediaListView?.dispatchTouchEvent(event)
        } else if (isTouchEnded) {
            mediaListView?.dispatchTouchEvent(event)
        } else if (mediaListView != null) {
            cancelDispatchingTouchEvent()
        }
        if (isTouchEnded && mediaListView != null) {
            Log.println(Log.DEBUG, Logger.buildTag(logTag()), "onTouchOnMediaListView, stop dispatching touch events to media list view of $viewMode")
            mediaListView = null
        }
    }

    fun changeViewMode(viewMode: ViewMode2, animate: Boolean): Boolean {
        val container = mediaListContainer
        // Returns false if the container is not ready yet.
        if (container == null) {
            Log.println(Log.ERROR, Logger.buildTag(logTag()), "changeViewMode, container of media list views not ready yet")
            return false
        }
        // A programmatic change zooms about the centre of the container; shr 1 halves the width
        // and height.
        if (!beginViewModeChange(viewMode, false, (container.width shr 1).toFloat(), (container.height shr 1).toFloat())) {
            return false
        }
        return completeViewModeChange(animate)
    }

    abstract fun bindThumbnail(media: MediaInfo2, drawable: Drawable): Boolean

    /**
     * Any transition, filmstrip opening or scale gesture still in progress is completed or
     * cancelled here so none of them stays half-done while paused.
     */
    final override fun onPause() {
        super.onPause()
        if (Root()) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, cancel media transitioning")
            scheduleTransitionCancel(0L)
            setProperty(IS_TRANSITIONING, false)
        }
        if (getProperty(IS_OPENING_FILMSTRIP)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, complete opening filmstrip")
            val fs = filmstripFragment
            if (fs != null) {
                fs.showBackground()
                fs.showMediaContent()
                filmstripBackgroundAnimator?.runIfScheduled()
            } else {
                Log.println(Log.ERROR, Logger.buildTag(logTag()), "onPause, no filmstrip attached")
            }
            setProperty(IS_OPENING_FILMSTRIP, false)
        }
        if (getProperty(IS_SCALE_GESTURE_DETECTED)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, cancel scale gesture detected")
            mediaListLoader?.cancel()
            setProperty(IS_SCALE_GESTURE_DETECTED, false)
        }
    }

    /**
     * Scrolls the current list while a drag selection nears its top or bottom edge; does nothing
     * when no selection mode is active, when scrolling is suppressed, or while the fast scroller
     * is enabled.
     */
    fun autoScrollAtEdge(y: Float) {
        if (getProperty(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE ||
            getProperty(IS_SCROLL_SUPPRESSED) ||
            getProperty(FastScrollerEnabledKey)) return

        // The edge zone, first step and speed are read from resources lazily, only while they are
        // still 0, so a resource value of 0 is read again on every call.
        if (activeIndex == 0) activeIndex = resources.getDimensionPixelOffset(2131165969)
        if (autoScrollAmount == 0) autoScrollAmount = resources.getDimensionPixelOffset(2131165970)
        if (autoScrollSpeed == 0f) autoScrollSpeed = resources.getFloat(2131165968)

        val listView = getMediaListView() ?: return
        val contentInsets = gridInsets[getProperty(currentViewMode).ordinal] ?: Insets.NONE
        // Negative top or bottom insets pull the content under the padding, so their size is added
        // to the edge zone; positive insets add nothing beyond the padding.
        val scrollEdgeTop = listView.paddingTop + Math.max(0, -contentInsets.top)
        val scrollEdgeBottom = listView.paddingBottom + Math.max(0, -contentInsets.bottom)
        val nowMs = SystemClock.elapsedRealtime()

        val scrollAmount: Int
        // A zero timestamp marks the first call of a drag, since resetTouchState sets it back to
        // 0; the fixed first-step amount is used because there is no earlier time to measure from.
        if (lastAutoScrollTime == 0L) {
            scrollAmount = autoScrollAmount
            lastAutoScrollTime = nowMs
        } else {
            // After the first step, scroll distance is speed times the milliseconds since the
            // previous call, so a speed of 0.5 and a 40 ms gap scroll 20 pixels; this keeps the
            // scroll rate steady however often move events arrive.
            scrollAmount = (autoScrollSpeed * (nowMs - lastAutoScrollTime)).toInt()
            lastAutoScrollTime = nowMs
        }

        when {
            // Above the top edge zone the list scrolls up, below the bottom zone it scrolls down;
            // in between nothing scrolls, though the timestamp is still updated.
            y < (listView.top + scrollEdgeTop + activeIndex) -> {
                listView.scrollBy(0, -scrollAmount)
                alwaysDragSelect = true
            }
            y > (listView.bottom - scrollEdgeBottom - activeIndex) -> {
                listView.scrollBy(0, scrollAmount)
                alwaysDragSelect = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val cols = columnRanges
        // With no column ranges set up yet there is nothing to refresh.
        if (cols.size == 0) return
        ScheduledRunnable.tryPostNow(deferredUpdate)
    }

    fun clearColumnVisibility() {
        for (extras in columnVisibility) {
            extras?.clear()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        forEachMediaListView(MediaActionDispatcher(8, this, outState))
        if (isFilmstripAttached()) outState.putBoolean("is_filmstrip_attached", true)
        if (userScrolledMediaList) outState.putBoolean("is_user_scrolled_media_list_view", true)
    }

    fun scheduleTransitionCancel(delayMs: Long) {
        // The cancel runnable is created once; a positive delay schedules it, while 0 or less runs
        // it at once.
        val loader = activeLoader ?: ScheduledRunnable(this, MediaGridRunnable(this, 10)).also { activeLoader = it }
        if (delayMs > 0L) loader.schedule(delayMs) else loader.runImmediately()
    }

    fun updateMediaListTopOffset() {
        if (getProperty(FastScrollerEnabledKey)) return
        val listView = getMediaListView()
        // The offset stays NaN when there is no list, no items, or the first item is not laid out,
        // so observers can tell there is no value.
        var topOffset = Float.NaN
        if (listView != null) {
            val adapter = listView.adapter
            if ((adapter?.itemCount ?: 0) > 0) {
                val itemView = listView.J(0)?.itemView
                if (itemView != null) {
                    val lp = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                    val topMargin = lp?.topMargin ?: 0
                    // The offset is how far the first item's top, including its top margin, has
                    // scrolled above the list's top padding.
                    topOffset = (listView.paddingTop - itemView.top + topMargin).toFloat()
                }
            }
        }
        setProperty(MEDIA_LIST_TOP_OFFSET, topOffset)
    }

    override fun onStart() {
        super.onStart()
        scheduleViewModeUpdate()
    }

    /**
     * Puts every drag-selection field back to its idle value, including the auto-scroll timestamp,
     * so the next drag starts with the fixed first step.
     */
    fun resetTouchState() {
        isRestoring = false
        activeTouchId = -1
        lastSelectedIndex = -1
        lastTouchX = Float.NaN
        lastTouchY = Float.NaN
        headerAnimator?.cancel()
        pendingDeselectKeys.clear()
        dismissedMediaKeys.clear()
        lastAutoScrollTime = 0L
        alwaysDragSelect = false
        gridScrollFraction = Float.NaN
        gridScrollOffset = Float.NaN
    }

    /**
     * Restarts the transition from the transition view's current bounds; returns false when no
     * transition view is present or nothing is transitioning.
     */
    fun rollbackMediaTransition(mediaKey: MediaKey, callback: kotlin.jvm.functions.Function2?): Boolean {
        verifyAccess()
        val transitionView = mediaTransitionView
        if (transitionView == null) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "rollbackMediaTransition, media transition view is not presented")
            return false
        }
        if (!transitionView.isTransitioning()) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "rollbackMediaTransition, no media transitioning")
            return false
        }
        val rect = Rect()
        rect.set(transitionView.currentBounds)
        return startMediaTransition(mediaKey, rect, callback)
    }

    /**
     * A view mode change still in progress is completed without animation before stopping.
     */
    final override fun onStop() {
        if (getProperty(FastScrollerEnabledKey)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onStop, complete changing view mode")
            completeViewModeChange(false)
        }
        deferredUpdate.cancel()
        forEachMediaListView(MediaListViewCallback(this, 3))
        super.onStop()
    }

    abstract fun onMediaListChanged()
}
