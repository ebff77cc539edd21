/*
 * Base fragment for a media grid that keeps one RecyclerView per ViewMode2 in a shared container,
 * with each mode's state in parallel arrays indexed by ordinal. The lists are created lazily:
 * setupMediaListContainer waits for the container to have a size, then changeViewMode calls
 * startChangingViewMode to build and pivot the target list and completeChangingViewMode to commit
 * it. A pinch or an animation moves a progress value between those two calls, and
 * applyViewModeTransition turns it into alpha and scale on each vsync frame. A tap opens the
 * filmstrip by animating a thumbnail drawable from the cell to the filmstrip bounds, and closing
 * runs the reverse; IS_OPENING_FILMSTRIP and IS_TRANSITIONING guard these steps. Drag selection
 * with edge auto-scroll, a fast-scroller thumb, a sticky section header and thumbnail pre-decoding
 * share the same lists. Deferred work goes through ScheduledRunnable instances that wrap numbered
 * MediaGridRunnable kinds.
 */
package com.taltato.gallery.fragment

import android.graphics.Insets
import android.graphics.Rect
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.GestureDetector
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.CloseableCollection
import app.collection.FlagShifter
import app.core.MutableRef
import app.event.AppPrefs as EventKey
import app.gallery.filter.ViewMode2
import app.gallery.ui.SpanInfo
import app.gallery.ui.TagLabelHolder
import app.layout.LayoutCache
import app.layout.LayoutSnapshot
import app.layout.LayoutState
import com.taltato.gallery.media.MediaSource
import kotlin.collections.ArrayDeque as IntArrayPool
import app.property.PropertyKey
import androidx.collection.MutableIntSet as SceneDispatchState
import com.taltato.gallery.fragment.MediaGridZoomUpdater as ScreenSizeChangedHandler
import android.view.animation.LinearInterpolator as LinearTimeInterpolator
import app.task.ScheduledRunnable
import app.task.SchedulingPolicy
import app.task.ThreadLocalHolder
import app.protobuf.Preconditions
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView
import java.util.HashSet
import java.util.Stack
import java.util.concurrent.atomic.AtomicLong
import app.dispatch.GalleryActionRunnable
import android.icu.util.Calendar
import android.util.Log
import app.util.AppInstanceHelper
import app.util.MediaFocusChecker
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.errors.IllegalStateHandler
import app.gallery.filter.MediaItemKey
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.ViewState
import app.gallery.ui.BindingHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.SpanItem
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaKeyIds
import app.media2.MediaThumbnailCache
import app.media2.ThumbnailSize
import app.task.CancellationSource
import app.task.CancellationToken
import app.task.Task
import app.collection.TaskUtils
import app.protobuf.LongSparseArrayUtil
import app.protobuf.ViewScrollHelper
import kotlin.math.min
import app.entry.callbacks.MediaActionDispatcher
import app.collection.PlainList
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import app.gallery.filter.SelectionMode
import com.taltato.gallery.fragment.MediaGridRefreshCallback as MediaGridPropertyChangedHandler
import app.media2.MediaInfoHelper
import app.media2.ThumbnailFactory as MediaThumbnailProvider
import com.taltato.gallery.fragment.DateGridAdapter as SectionGridAdapter
import app.gallery.ui.MediaGridViewHolder
import app.gallery.ui.PlaceholderHolder
import app.gallery.ui.ScreenThumbnailHolder
import app.gallery.ui.ViewItemHolder
import java.io.Closeable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Size
import com.taltato.gallery.fragment.MediaTransitionCallback
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.media.ThumbnailManagerImpl
import app.media2.MediaThumbnailCache as ThumbnailCache
import app.media2.MediaSetState as ThumbnailManager
import app.media.RoundedDrawable as ThumbnailTransitionDrawable
import app.media.ColorInterpolationDrawable as TwoColorDrawable
import app.util.MediaUtils as MediaInfoExtensions
import app.util.ThumbnailLoader as ThumbnailCacheExtensions
import app.util.BitmapUtil as ThumbnailDrawables
import app.util.MediaFocusChecker as ThumbnailManagerExtensions
import app.gallery.ui.MediaGridViewHolder as MediaThumbnailViewHolder
import app.gallery.ui.TouchableViewHolder
import android.view.animation.AnticipateInterpolator
import layouts.FilmstripLayout
import app.gallery.filter.MediaItemKey as MediaItem
import app.collection.TaskUtils as LogTags
import app.collection.TaskUtils as Logger
import com.taltato.gallery.fragment.FastScrollerState as OverlayState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import app.ui.dispatch.UiDispatchTask
import drawable.HighlightDrawable
import com.taltato.gallery.fragment.MediaListAdapter
import android.view.animation.LinearInterpolator
import android.icu.util.TimeZone
import app.collection.CalendarDate
import model.MediaTransitionItem
import android.view.animation.OvershootInterpolator
import app.task.CancellableTask
import android.view.animation.PathInterpolator
import app.protobuf.FontSelector
import app.protobuf.RecycledObjects
import app.collection.ItemChange
import app.collection.ListChange
import androidx.recyclerview.widget.GridLayoutManager
import app.collection.MediaList
import java.util.Locale
import android.content.Context
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.graphics.RectF
import android.view.ViewTreeObserver
import app.gallery.ui.ViewScrapPool
import android.view.animation.AccelerateInterpolator
import app.protobuf.Preconditions.currentHandler as currentThreadHandler
import app.core.verifyAccess
import app.util.StringFormatter as u_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.gallery.filter.BackgroundTask
import app.gallery.filter.TaskContinuation
import app.gallery.filter.TaskResultHandler
import kotlin.properties.Delegates
import android.graphics.Color
import app.gallery.filter.GalleryLambda
import android.animation.ValueAnimator
import android.animation.Animator
import app.media.ColorInterpolationDrawable
import app.media.RoundedDrawable
import app.media2.MediaSetState
import app.media2.ThumbnailFactory
import app.util.BitmapUtil
import app.util.ThumbnailLoader
import android.view.animation.Interpolator
import android.view.ViewPropertyAnimator
import app.collection.LogConfig
import app.collection.TaskUtils as LogUtils
import app.media2.SortOrder
import app.property.ChainedPropertyRef
import com.taltato.gallery.fragment.FastScrollerState as SortComparator
import com.taltato.gallery.fragment.FastScrollerState as BottomSheetState

// Layout Configuration constants
const val LANDSCAPE_WIDTH_THRESHOLD: Int = 1260

/**
 * The per-view-mode arrays below all hold VIEW_MODE_COUNT entries. A mode's slot in each of them
 * is read with the same index, and the companion tables say that index is the view mode ordinal.
 *
 * Base for grid fragments that show one RecyclerView per ViewMode2 and run the media transition
 * into and out of the filmstrip; per-mode arrays are indexed by ViewMode2.ordinal.
 *
 * Grid fragment that keeps one RecyclerView and its per-mode state for each ViewMode2, indexed by
 * ordinal. Every per-mode array below has nine slots, so ViewMode2 must never have more than nine
 * entries or those lookups overflow.
 */
abstract class MediaGridFragment<TViewModel : MediaGridViewModel>(
    fragmentClass: Class<*>
) : SelectableMediaListFragment<TViewModel>(fragmentClass) {

    // Runs on the main thread, synchronized with vsync
    @JvmField
    val backAnimatorUpdater: ScheduledRunnable = run {
        // VSYNC makes the wrapped task run aligned with display frames on the main handler instead
        // of after a fixed delay.
        val policy = SchedulingPolicy.VSYNC
        // Kind 16 of MediaGridRunnable is the work this updater runs; the number picks which grid
        // action the shared runnable class performs.
        val task = MediaGridRunnable(this, 16)
        @Suppress("UNUSED_VARIABLE")
        val threadLocal = ThreadLocalHolder.local
        val handler = Preconditions.mainHandler()
        ScheduledRunnable(handler, policy, task)
    }

    /**
     * Set per mode by bindMediaItem the first time any cell of that mode is bound, so its one-time
     * follow-up (kind 15, scheduleLayoutReady, gridUpdateJob) runs once; destroyMediaListViews and
     * clearColumnVisibility reset it.
     */
    @JvmField
    val columnVisibility: BooleanArray = BooleanArray(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val layoutStates: Array<LayoutState?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnWidths: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Outer padding of each mode's list as set in setupMediaListView; a negative top or bottom is
     * read as extra space that widens the visible area in findEdgeViewHolders, autoScrollAtEdge
     * and updateMediaListPadding.
     */
    @JvmField
    val gridInsets: Array<Insets?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val tempRect: Rect = Rect()

    /**
     * Holds the filmstrip property subscriptions from observeFilmstrip; resetRendererCache closes
     * it and puts a new empty collection in its place, so detaching drops every subscription at
     * once.
     */
    @JvmField
    var disposables: CloseableCollection = CloseableCollection()

    /**
     * -1 while no fast scroll is running; completeFastMediaListViewScrolling writes -1 back.
     */
    @JvmField
    var fastScrollStartTime: Long = -1L

    /**
     * Cleared to null for every mode by destroyMediaListViews.
     */
    @JvmField
    val gridSizes: Array<IntArray?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Per mode, the closeable that keeps the change listener on that mode's media list;
     * startChangingViewMode fills it when the list view is made and destroyMediaListViews closes
     * it, which detaches the listener.
     */
    @JvmField
    val columnSelections: Array<CloseableCollection?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * The displayed list of each mode, stored by startChangingViewMode together with the list
     * view; lookups by adapter position (getItemType, updateStickyHeader, scrollMediaListViewTo)
     * read it.
     */
    @JvmField
    val columnRanges: Array<ChangeAwareList<Any?>?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Reset to 0 for a mode when its list view is created.
     */
    @JvmField
    val columnPivots: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Reset to 0 for a mode when its list view is created.
     */
    @JvmField
    val columnScales: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)

    /**
     * State of the fast-scroller thumb: HIDDEN after hideFastScrollerThumb, COLLAPSED once
     * updateFastScroller fades it in, and DRAGGING is turned back into COLLAPSED when a fast
     * scroll completes.
     */
    @JvmField
    var bottomSheetState: SortComparator = SortComparator.HIDDEN

    /**
     * Null for a mode until startChangingViewMode first switches to it; destroyMediaListViews
     * removes the view from the container and clears the slot again.
     */
    @JvmField
    val mediaListViews: Array<RecyclerView?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Per mode, a background view sized to the sticky header's height and moved to the sticky
     * position; updateStickyHeader creates it lazily inside filmstripContainer.
     */
    @JvmField
    val columnHeaders: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val tagLabelHolders: Array<TagLabelHolder?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Per mode, a background view filling the container from its top down to the sticky position;
     * created lazily by updateStickyHeader.
     */
    @JvmField
    val columnFooters: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Zeroed for every mode in onDestroyView.
     */
    @JvmField
    val columnHeights: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Kind 17; posted with postIfAbsent from scrolling and list-state updates, and also reached
     * through gridUpdateQueue and preDecodeThumbnailsTask, which return this same instance.
     */
    @JvmField
    val deferredUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 17))

    /**
     * During one drag selection, keys of media that were already selected when the drag first
     * reached them; when the range shrinks past them they are selected again. resetTouchState
     * empties it.
     */
    @JvmField
    val dismissedMediaKeys: HashSet<Any?> = HashSet()

    /**
     * Adapter position the drag selection reached on its last step; -1 before the first step. It
     * is the outer end of the range handleDragSelect restores from.
     */
    @JvmField
    var lastSelectedIndex = -1

    /**
     * During one drag selection, keys of media that were not selected when first reached; they are
     * unselected again once the range shrinks past them.
     */
    @JvmField
    val pendingDeselectKeys: HashSet<Any?> = HashSet()

    /** Progress of the running view-mode change, 0..1 (the pinch or the animation sets it). */
    var transitionProgress: Float get() = cachedScale; set(value) { cachedScale = value }

    @JvmField
    var lastScrollFraction = Float.NaN

    /**
     * Adapter position of the media cell under ACTION_DOWN; every drag-selection range runs
     * between it and the cell under the finger.
     */
    @JvmField
    var activeTouchId = -1

    @JvmField
    var scaleFocusX = Float.NaN

    @JvmField
    var scaleFocusY = Float.NaN

    @JvmField
    val spanProgress: FloatArray = FloatArray(2)

    /**
     * Scratch reference reused by getSelectionRange so finding the visible range allocates
     * nothing.
     */
    @JvmField
    val firstHolderRef: MutableRef<RecyclerView.ViewHolder?> = MutableRef(null)

    @JvmField
    val transitionHolderRef: MutableRef<RecyclerView.ViewHolder?> = MutableRef(null)

    @JvmField
    val intArrayPool: IntArrayPool<Any> = IntArrayPool(4)

    @JvmField
    val layoutSpanCache: SparseArray<Any?> = SparseArray()

    @JvmField
    val layoutCache: LayoutCache = LayoutCache()

    /**
     * Scratch array for getLocationInWindow; each caller overwrites it, so its value is only valid
     * right after that call.
     */
    @JvmField
    val listViewLocation: IntArray = IntArray(2)

    /**
     * Per mode, read by the pre-decoding completion code (GridItemAction) when it decides whether
     * to give a cancellation source back to the pool.
     */
    @JvmField
    val idIndexMaps: Array<LongSparseArray<*>?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Kind 18; updateMediaListState posts it when the change was a selection change.
     */
    @JvmField
    val expandAnimatorUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 18))

    /**
     * Kind 19; updateMediaListState posts it on every list or viewport update.
     */
    @JvmField
    val selectModeChangedUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 19))

    /**
     * Kind 2, the same kind as deferredUpdate.
     */
    @JvmField
    val resumeViewModeAnimationUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 2))

    /**
     * Kind 3, the same kind as filmstripBackgroundAnimator.
     */
    @JvmField
    val deselectAllUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 3))

    /**
     * Kind 4, the same kind as dismissAnimator.
     */
    @JvmField
    val dividerAnimatorUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 4))

    @JvmField
    val isFilmstripEnabled = true

    /**
     * Resource id of the ViewGroup that receives the list views; onViewCreated looks it up with
     * requireViewById, which throws when the layout lacks it.
     */
    @JvmField
    val containerViewId = 2131362157

    @JvmField
    var sceneStyle: Any? = null

    // Edge detection zone for auto-scroll (pixels)
    @JvmField
    var activeIndex = 0

    @JvmField
    var wholeDecorator: ScheduledRunnable? = null

    @JvmField
    var alphaOut = 0.0f

    @JvmField
    var prevCountWithoutGrid: ScheduledRunnable? = null

    /**
     * Set by attachToFilmstrip and cleared by detachFromFilmstrip; while it is non-null, clicks
     * and long clicks on media are refused.
     */
    @JvmField
    var filmstripFragment: FilmstripFragment? = null

    // Scroll amount of the first auto-scroll step
    @JvmField
    var autoScrollAmount = 0

    /**
     * elapsedRealtime when completeChangingViewMode started the animated end of a view-mode
     * change; applyViewModeTransition counts the 300 ms easing from it, and 0 tells it a pinch is
     * driving the progress.
     */
    @JvmField
    var animationStartTime: Long = 0L

    /**
     * Cancelled by onPause when a scale gesture was in progress.
     */
    @JvmField
    var mediaListLoader: ScheduledRunnable? = null

    @JvmField
    var viewModeAnimator: ScheduledRunnable? = null

    /**
     * Backing store of transitionProgress; toggleFilmstrip replaces it with 1 − value so that a
     * cancelled change runs back from the mirrored point.
     */
    @JvmField
    var cachedScale = 0.0f

    /**
     * Y of the last ACTION_MOVE handled while drag selecting; NaN after resetTouchState.
     */
    @JvmField
    var gridScrollOffset = 0f

    /**
     * Drag selection runs on ACTION_MOVE only while this is true; resetTouchState clears it on
     * every up or cancel.
     */
    @JvmField
    var isRestoring = false

    // Pixels per millisecond for auto-scroll
    @JvmField
    var autoScrollSpeed = 0.0f

    /**
     * While true, setupMediaListContainer neither restores the saved scroll position nor syncs the
     * selection with the filmstrip; both it and onDestroyView set it back to false.
     */
    @JvmField
    var hasPendingLayout = false

    /**
     * True from setupMediaListContainer until onDestroyView; canHandleBack only looks at selection
     * and transitions while it is false.
     */
    @JvmField
    var containerReady = false

    @JvmField
    var isDragging = false

    /**
     * Set by toggleFilmstrip; while true, completeChangingViewMode and updateViewModeTransition
     * treat the running view-mode change as being undone, with the target list leaving and the
     * current one returning. completeChangingViewMode clears it.
     */
    @JvmField
    var filmstripRequested = false

    /**
     * Set once autoScrollAtEdge has moved the list; from then on handleDragSelect no longer
     * requires the finger to travel the minimum drag distance.
     */
    @JvmField
    var alwaysDragSelect = false

    /**
     * Set at ACTION_DOWN to the opposite of the touched cell's selection, and to true when
     * selection mode is entered.
     */
    @JvmField
    var deselectMode = false

    /**
     * Set back to 0 by resetFastScrollVelocity when a fast scroll completes.
     */
    @JvmField
    var fastScrollVelocity = 0.0f

    // Smaller side of the default display, in pixels
    @JvmField
    var fastScrollOffset = 0

    /**
     * The slider from the overlay layout; its alpha shows or hides it, and its translationY places
     * it along coverView's padded height.
     */
    @JvmField
    var fastScrollerThumb: View? = null

    @JvmField
    var emptyView: View? = null

    @JvmField
    var bottomBar: View? = null

    /**
     * Used as the empty view's state by fadeOutEmptyView: only 2 or 3 allows a fade, after which
     * it is 1, so the fade starts at most once.
     */
    @JvmField
    var itemWidth = 0

    /**
     * Scratch array of the adapter positions in one row for handleDragSelect, allocated with the
     * span count the first time it is needed.
     */
    @JvmField
    var columnOffsets: IntArray? = null

    @JvmField
    var dateLabel: TextView? = null

    @JvmField
    var rowOffsets: FloatArray? = null

    @JvmField
    var itemHeight = 0

    @JvmField
    var layoutSnapshot: LayoutSnapshot? = null

    /**
     * The overlay container that holds the fast-scroller thumb; its height minus its vertical
     * padding is the distance the thumb can travel.
     */
    @JvmField
    var coverView: View? = null

    /**
     * Un-paused when a fast scroll completes.
     */
    @JvmField
    var dataSource: app.media2.MediaDataSource? = null

    /**
     * X at ACTION_DOWN; handleDragSelect measures the finger's travel from (lastTouchX,
     * lastTouchY) against the minimum drag delta.
     */
    @JvmField
    var lastTouchX = 0.0f

    /**
     * Y at ACTION_DOWN; handleDragSelect also compares the current y with it to decide whether the
     * drag moves down or up the grid.
     */
    @JvmField
    var lastTouchY = 0.0f

    @JvmField
    var gestureDetector: GestureDetector? = null

    @JvmField
    var scaleGestureDetector: ScaleGestureDetector? = null

    @JvmField
    var headerContainer: ViewGroup? = null

    /**
     * Frame added above the lists that holds the sticky header views; it is brought to the front
     * after each new list so it stays on top.
     */
    @JvmField
    var filmstripContainer: FrameLayout? = null

    @JvmField
    var mediaViewState: SceneDispatchState? = null

    /**
     * The list that receives forwarded touch events for the current gesture: set at ACTION_DOWN,
     * cleared on up or cancel, or by cancelDispatchingTouchEvent.
     */
    @JvmField
    var mediaListView: RecyclerView? = null

    @JvmField
    var fastScrollOverlay: View? = null

    @JvmField
    var filmstripViewState: SceneDispatchState? = null

    @JvmField
    var mediaTransitionView: MediaTransitionView? = null

    @JvmField
    var lastSavedScale = 0.0f

    // Timestamp of last auto-scroll
    @JvmField
    var lastAutoScrollTime: Long = 0L

    /**
     * Kind 13, posted 300 ms after copying starts and cancelled when copying completes.
     */
    @JvmField
    var pendingViewMode: ScheduledRunnable? = null

    @JvmField
    var gridDecorator: ScheduledRunnable? = null

    /**
     * Saved in instance state; while false, an insertion at index 0 of the current list posts a
     * UiDispatchTask, and it turns true on the first scroll the user makes.
     */
    @JvmField
    var userScrolledMediaList: Boolean = false

    @JvmField
    var filmstripSpring: ScheduledRunnable? = null

    /**
     * Kind 0, posted 300 ms after a selection is cancelled and cancelled when restoration
     * completes.
     */
    @JvmField
    var deselectTimer: ScheduledRunnable? = null

    @JvmField
    var applyTransientsAnimator: ScheduledRunnable? = null

    /**
     * Kind 10, created on first use by scheduleTransitionCancel.
     */
    @JvmField
    var activeLoader: ScheduledRunnable? = null

    @JvmField
    var isTransitionCancelled = false

    /**
     * Kind 1, posted 300 ms after a deletion starts and cancelled when it completes.
     */
    @JvmField
    var resumeAnimator: ScheduledRunnable? = null

    /**
     * Starts at -1 for every mode; destroyMediaListViews writes 0.
     */
    private val cachedGridHeights = IntArray(ViewMode2.entries.size) { -1 }
    /**
     * Per mode, a cache from timestamp to section title that getSectionTitle fills lazily;
     * disposeAll drops every mode's cache at once.
     */
    val columnScrollers = arrayOfNulls<androidx.collection.MutableLongObjectMap<CharSequence>>(ViewMode2.entries.size)
    /** Draws the next frame of a view-mode change (applyViewModeTransition, on vsync). */
    val backAnimator: ScheduledRunnable get() = viewModeTransitionTask
    /**
     * Auto-hide timer of the thumb: scheduled 1500 ms after updateFastScroller shows it, pushed
     * back while the thumb stays shown and is not dragged, and cancelled by hideFastScrollerThumb.
     */
    @JvmField
    var gridAnimator: ScheduledRunnable? = null
    /**
     * Media ids in this set are skipped by preDecodeThumbnail; cancelPreDecodeThumbnail removes an
     * id once its cached thumbnail was evicted.
     */
    val loadQueue = androidx.collection.MutableLongSet()
    var emptyView2: View? = null
    /**
     * Kind 5, created once by observeFilmstrip.
     */
    var filmstripSyncTask: ScheduledRunnable? = null
    open val placeholderLayoutResId: Int = 0

    /**
     * Finds the view holders of the first and the last item that reach into the visible area of the list.
     */
    fun findEdgeViewHolders(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        firstHolderRef: MutableRef<RecyclerView.ViewHolder?>,
        lastHolderRef: MutableRef<RecyclerView.ViewHolder?>,
    ): Boolean {
        app.protobuf.Preconditions.y(this)
        val paddingTop = mediaListView.paddingTop
        // Only a negative top inset counts: with paddingTop 100 and insets.top -40, visibleTop is
        // 140; a positive or missing inset adds nothing.
        val insets = gridInsets[viewMode.ordinal]
        val insetTop = if (insets != null && insets.top < 0) {
            -insets.top
        } else {
            0
        }
        val visibleTop = paddingTop + insetTop
        // The bottom edge ignores insets and uses only the bottom padding.
        val visibleBottom = mediaListView.height - mediaListView.paddingBottom
        val childCount = mediaListView.childCount
        var firstHolder: RecyclerView.ViewHolder? = null
        var lastHolder: RecyclerView.ViewHolder? = null
        // Children are not assumed to be in adapter order, so every child is checked and the
        // lowest and highest adapter positions win.
        for (i in 0 until childCount) {
            val holder = mediaListView.getChildViewHolder(mediaListView.getChildAt(i))
            if (holder != null) {
                val itemView = holder.itemView
                // Accepted when the item crosses visibleTop or starts at or below it; items below
                // the viewport also pass, but the lowest position wins, which is the first item
                // reaching into view.
                if ((itemView.top <= visibleTop && itemView.bottom > visibleTop || itemView.top >= visibleTop) &&
                    (firstHolder == null || firstHolder.absoluteAdapterPosition > holder.absoluteAdapterPosition)
                ) {
                    firstHolder = holder
                }
                // Mirror rule for the bottom edge: the item crosses visibleBottom or ends above
                // it, and the highest position wins.
                if ((itemView.top < visibleBottom && itemView.bottom >= visibleBottom || itemView.bottom <= visibleBottom) &&
                    (lastHolder == null || lastHolder.absoluteAdapterPosition < holder.absoluteAdapterPosition)
                ) {
                    lastHolder = holder
                }
            }
        }
        firstHolderRef.value = firstHolder
        lastHolderRef.value = lastHolder
        // False when either end is missing, for example with no children at all; callers such as
        // getSelectionRange read the refs only after a true result.
        return firstHolder != null && lastHolder != null
    }

    /**
     * A long key per element kind, used for pre-decode bookkeeping and as the adapters' item ids;
     * any other element type throws NoWhenBranchMatchedException.
     */
    fun getMediaId(item: Any): Long {
        return when (item) {
            is MediaItemKey -> item.sequence
            is MediaInfo2 -> item.getSize()
            is MediaSectionHeader -> item.generation
            is ViewState -> item.revision
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** [getSectionTitle] under the name the date-label holders read (TagLabelHolder.bindElement). */
    fun formatSectionTitle(viewMode: ViewMode2, timestamp: Long): CharSequence? = getSectionTitle(viewMode, timestamp)

    /** [getSectionTitle] under the name the date relabel pass reads (MediaDurationBinder). */
    fun formatSectionDate(viewMode: ViewMode2, timestamp: Long): CharSequence? = getSectionTitle(viewMode, timestamp)

    fun getSectionTitle(
        viewMode: ViewMode2,
        timestamp: Long,
    ): CharSequence? {
        // The per-mode cache is created on first use, so a mode that never shows titles allocates
        // nothing.
        val scrollerState = columnScrollers[viewMode.ordinal] ?: androidx.collection.MutableLongObjectMap<CharSequence>().also {
            columnScrollers[viewMode.ordinal] = it
        }

        val cached = scrollerState.get(timestamp)
        if (cached != null) {
            return cached
        }

        // Format chosen by mode ordinal: 4 and 5 use formatMediaDate with flags 0, 6 and 7 use the
        // time-group flags, 8 shows a year, and any other mode gets the raw timestamp as a string.
        val label = when (viewMode.ordinal) {
            4, 5 ->
                formatMediaDate(timestamp, 0)

            6, 7 ->
                formatMediaDate(timestamp, MediaFragment.timeGroupDateFlags)

            8 -> {
                val application = AppInstanceHelper.getApplication()
                // One Calendar, stored on MediaFragment, is shared by all callers; its time zone
                // and time are set again on every call, so no earlier state leaks into the result.
                val calendar = MediaFragment.dateCalendar ?: Calendar.getInstance().also {
                    MediaFragment.dateCalendar = it
                }
                val timeZone = application.getProperty(GalleryApplication.timeZoneProperty) as TimeZone
                // The zone comes from an application property each time, so a changed zone takes
                // effect on the next title that is not yet cached.
                calendar.setTimeZone(timeZone)
                calendar.setTimeInMillis(timestamp)
                val today = application.getProperty(GalleryApplication.dateOfTodayProperty) as CalendarDate
                val year = calendar.get(Calendar.YEAR)
                // The timestamp's year is compared with the application's date of today: the same
                // year shows the this_year string and any other year shows its digits.
                if (year == today.year) {
                    getString(R.string.this_year)
                } else {
                    year.toString()
                }
            }

            else -> timestamp.toString()
        }

        // Only non-null labels are cached; a null result is computed again on the next call.
        if (label != null) {
            scrollerState.put(timestamp, label)
        }
        return label
    }

    fun <T : BindingHolder> getViewHolderOrNull(
        viewMode: ViewMode2,
        position: (BindingHolder) -> Boolean,
        expectedType: Class<T>,
    ): T? {
        // Null when the mode's list has not been created yet.
        val recyclerView = mediaListViews[viewMode.ordinal] ?: return null
        // Only a HolderListAdapter can search its bound holders, so any other adapter gives null.
        val adapter = recyclerView.adapter as? HolderListAdapter ?: return null
        val holder = adapter.findHolder(position)
        if (holder != null) {
            // A holder of the wrong type is logged at priority 6 (ERROR) and treated as not found.
            if (expectedType.isInstance(holder)) {
                @Suppress("UNCHECKED_CAST")
                return holder as T
            }
            Log.println(
                6, TaskUtils.galleryTag(this.getLogTag()),
                "getViewHolderOrNull, cannot case view holder" +
                        " from ${holder.javaClass.simpleName}" +
                        " to ${expectedType.simpleName}"
            )
        }
        return null
    }

    fun hideFastScrollerThumb(animate: Boolean) {
        val thumb = fastScrollerThumb ?: return
        // The auto-hide timer is cancelled first so it cannot fire after this call.
        gridAnimator?.cancel()
        // An animated hide of a thumb already hidden does nothing; a non-animated call always sets
        // alpha to 0, which also cuts short a fade-in that is still running.
        if (bottomSheetState == SortComparator.HIDDEN && animate) {
            return
        }

        bottomSheetState = SortComparator.HIDDEN
        val animation = thumb.animate()
        // Cancelling the running animation first keeps an earlier fade from overriding the new
        // alpha.
        animation.cancel()
        if (animate) {
            animation.alpha(0f).setDuration(250L).start()
        } else {
            thumb.alpha = 0f
        }
    }

    fun fadeOutEmptyView() {
        // The fade only starts from state 2 or 3 of itemWidth.
        if (itemWidth != 2 && itemWidth != 3) {
            return
        }
        val emptyView = this.emptyView ?: return
        val animation = emptyView.animate()
        animation.cancel()
        // The end action is GalleryActionRunnable kind 28 with the empty view.
        animation
            .alpha(0f)
            .setDuration(250L)
            .withEndAction(GalleryActionRunnable(28, this, emptyView))
            .start()
        // State 1 is set before the fade ends, so a second call during the fade returns at once.
        itemWidth = 1
    }

    fun hasFilmstripFragment(): Boolean {
        return filmstripFragment != null
    }

    fun isFirstItemFullyVisible(): Boolean {
        app.protobuf.Preconditions.y(this)
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = mediaListViews[viewMode.ordinal] ?: return false
        // Needs adapter position 0 laid out; a first item scrolled out of the view gives false.
        val firstViewHolder = getFirstViewHolder(viewMode, mediaListView) ?: return false
        // The window location turns the item's list-relative top into a window y that can be
        // compared with the viewport top property.
        mediaListView.getLocationInWindow(listViewLocation)
        val itemView = firstViewHolder.itemView
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Both edges must be inside, margins included. Example: list at window y 200, item top 0,
        // margin 8 gives 192, below a viewport top of 240, so the result is false.
        return itemView.top - layoutParams.topMargin +
                this.listViewLocation[1] >= getPropertyValue(isMediaListChanged) &&
                itemView.bottom + layoutParams.bottomMargin <=
                mediaListView.height - mediaListView.paddingBottom
    }

    fun isLastItemFullyVisible(): Boolean {
        app.protobuf.Preconditions.y(this)
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = mediaListViews[viewMode.ordinal] ?: return false
        app.protobuf.Preconditions.y(this)
        // The list's size gives the adapter position of the last item.
        val mediaList = columnRanges[viewMode.ordinal]
        val viewHolder = if (mediaList == null) {
            null
        } else if (mediaListView.childCount == 0) {
            null
        } else {
            // Null when the last item is not laid out, which makes the result false.
            val holder =
                mediaListView.findViewHolderForAdapterPosition(mediaList.size - 1)
            if (holder != null && RecyclerView.ViewHolder::class.java.isInstance(holder)) {
                holder
            } else {
                null
            }
        }

        if (viewHolder == null) {
            return false
        }

        val itemView = viewHolder.itemView
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the top of the last item (minus its margin) is checked: true once that top lies
        // above the padded bottom, even when the rest of the item is still below it.
        return itemView.top - layoutParams.topMargin <
                mediaListView.height - mediaListView.paddingBottom
    }

    fun isTransitionRunning(): Boolean {
        val transitionView = mediaTransitionView
        return transitionView != null && transitionView.isRunning()
    }

    /**
     * All three subscriptions go into disposables, so resetRendererCache drops them together when
     * the filmstrip detaches; GridFilmstripSyncHandler kinds 0 and 1 follow current media and
     * background visibility, and the third form follows layout readiness.
     */
    open fun observeFilmstrip(filmstrip: FilmstripFragment) {
        disposables.track(
            filmstrip.observeProperty(
                FilmstripFragment.currentMediaInfo,
                GridFilmstripSyncHandler(filmstrip, this, 0)
            )
        )
        disposables.track(
            filmstrip.observeProperty(
                FilmstripFragment.isBackgroundVisible,
                GridFilmstripSyncHandler(filmstrip, this, 1)
            )
        )
        disposables.track(
            filmstrip.observeProperty(
                Fragment.layoutReadyProperty,
                GridFilmstripSyncHandler(this, filmstrip)
            )
        )

        // The sync task is made once and kept; later attaches reuse it.
        val syncTask = if (filmstripSyncTask == null) {
            ScheduledRunnable(this, MediaGridRunnable(this, 5)).also { filmstripSyncTask = it }
        } else {
            filmstripSyncTask!!
        }
        // postIfAbsent leaves an already pending run in place, so attaching twice in a row syncs
        // once.
        syncTask.postIfAbsent(0L)
    }

    /**
     * Debounced by 300 ms: postIfAbsent keeps a single pending run, so several cancellations
     * within that time cause one.
     */
    final override fun onMediaSelectionCancelled() {
        (deselectTimer ?: ScheduledRunnable(
            this,
            MediaGridRunnable(this, 0)
        ).also {
            deselectTimer = it
        }).postIfAbsent(300L)
    }

    @JvmField
    var dividerAnimator: ScheduledRunnable? = null
    /**
     * The provider bindViewModel chooses; it is also copied into thumbnailFactory so cells and
     * search holders load through it.
     */
    lateinit var defaultInsetsProvider: MediaThumbnailProvider

    @JvmField var gridState: ScheduledRunnable? = null
    /**
     * Key of the media whose transition runs or ran last; bindMediaItem hides that cell, and the
     * back and close paths roll its transition back.
     */
    @JvmField
    var transitionMediaKey: MediaKey? = null
    val gridTransitionHelper: MutableRef<Any?> = MutableRef<Any?>(null)
    /**
     * Per mode, the holder of the sticky section header that updateStickyHeader creates on demand;
     * onDestroyView clears every slot.
     */
    private val adapters: Array<TagLabelHolder?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /**
     * Kind 3; posted after the selected keys change.
     */
    val filmstripBackgroundAnimator: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 3))
    /**
     * Kind 7; layout-affecting changes post it with tryPostNow, and setValue runs it at once when
     * the viewport top changes.
     */
    val gridUpdateJob: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 7))
    private var layoutUpdateFrame: ScheduledRunnable? = null

    override fun onBackPressed(): Boolean {

        var handled = false
        val selectableMediaListViewModel = viewModel as? SelectableMediaListViewModel
        // In selection mode, Back first leaves that mode and cancels the pending tasks; nothing
        // else happens on that press.
        if (selectableMediaListViewModel != null
            && selectableMediaListViewModel.getProperty(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {

            // finish selection mode
            selectableMediaListViewModel.exitSelectionMode()

            // cancel scheduled task
            cancelPendingTasks()

            handled = true
        }

        // isIdle() is true while the filmstrip is opening or a media transition runs; Back is then
        // consumed in either case, and only the opening case is undone.
        if (handled) {

        } else if (isIdle()) {

            // check opening filmstrip state
            val shouldAnimate = getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean
            // Opening is undone in this order: detach from the filmstrip, clear the opening flag,
            // then roll back or cancel the transition.
            if (shouldAnimate) {

                // cancel opening filmstrip
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onBackPressed, cancel opening filmstrip")

                // remove filmstrip
                if (filmstripFragment != null) {
                    // The media list is refreshed before detaching.
                    onMediaListChanged()
                    detachFromFilmstrip()
                }

                putPropertyValue(IS_OPENING_FILMSTRIP, false)

                val mediaKey = transitionMediaKey
                // Without a transition key, or when the first rollback does not start, the pending
                // transition is cancelled at once.
                if (mediaKey == null || !rollbackMediaTransition(mediaKey, null)) {
                    scheduleTransitionCancel(0L)
                } else {
                    // IS_TRANSITIONING is raised only for the run that carries the
                    // MediaGridFragmentCallback kind 0 end callback, and dropped again if that run
                    // does not start.
                    putPropertyValue(IS_TRANSITIONING, true)
                    if (!rollbackMediaTransition(transitionMediaKey!!, MediaGridFragmentCallback(this, 0))) {
                        putPropertyValue(IS_TRANSITIONING, false)
                    }
                }
            } else {
                // While a transition back into the grid runs, Back is swallowed so the transition
                // finishes undisturbed.
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onBackPressed, intercept during media transitioning")
            }

            // handled
            handled = true
        }

        return handled
    }

    override fun bindViewModel(viewModel: TViewModel) {
        super.bindViewModel(viewModel)

        val gridViewModel = this.viewModel
        val thumbnailProvider = gridViewModel?.thumbnailCache
        thumbnailCache = thumbnailProvider
        // When the view model offers a thumbnail cache, lookups go through ThumbnailLookup kind 3
        // over it; otherwise through the shared default factory of MediaInfoHelper.
        defaultInsetsProvider = if (gridViewModel != null && thumbnailProvider != null) {
            ThumbnailLookup(thumbnailProvider, this, 3)
        } else {
            MediaInfoHelper.defaultThumbnailFactory
        }
        // The cells and the search holders load through the same provider (sourceForSize).
        thumbnailFactory = defaultInsetsProvider

        // subscribe events
        addCloseable(viewModel.subscribe(MediaGridViewModel.displayMediaListsInvalidatedEvent,
            MediaGridFragmentCallback(this, 4)))

        // bind properties
        bindProperty(viewModel, MediaGridViewModel.viewModeKey, currentViewMode)
    }

    open fun canHandleBack(): Boolean {
        // Before the container is ready, Back is claimed when a selection mode is active or a
        // transition runs; without a selectable view model the mode reads as null, which differs
        // from NONE, so the result is true.
        return if (!isContainerReady()) {
            val selectableViewModel = viewModel as? SelectableMediaListViewModel
            val selectionMode = selectableViewModel?.getProperty(SelectableMediaListViewModel.selectionModeKey) as SelectionMode?
            selectionMode != SelectionMode.NONE || mediaTransitionView?.isTransitioning == true
        } else {
            false
        }
    }

    /**
     * Resets what a view-mode animation may have left on a cover cell: full opacity, unit scale,
     * no translation.
     */
    open fun bindCoverMedia(viewMode: ViewMode2, holder: BindingHolder, coverMedia: MediaItemKey, position: Int, dragging: Boolean) {
        with (holder.itemView) {
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
            translationY = 0f
        }
        // During a view-mode change (FastScrollerEnabledKey, the IsChangingViewMode property), the
        // thumbnail fade-in is cancelled so the cell shows its image at once while the lists
        // cross-fade.
        if (getPropertyValue(FastScrollerEnabledKey) as Boolean) {
            (holder as? ScreenThumbnailHolder)?.thumbnailView?.let {
                it.cancelFade()
            }
        }
    }

    fun isViewModeEmpty(): Boolean {
        if (paused) {

            // check media count
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            val viewModeVal = viewMode.ordinal
            val mediaList = columnRanges[viewModeVal]
            // Only while paused: an empty current list, or a mode that already bound a cell,
            // counts as empty.
            if (mediaList?.isEmpty() == true || columnVisibility[viewModeVal]) {
                return true
            }
        }
        return false
    }

    fun bindMediaItem(viewMode: ViewMode2, holder: BindingHolder, media: Any, position: Int, dragging: Boolean) {
        when (media) {

            is MediaInfo2 -> {

                // get view model
                val viewModel = this.viewModel
                if (viewModel != null) {

                    val viewModeValue = viewMode.ordinal
                    // Only MediaGridViewHolder cells get the transform reset, display mode,
                    // animation and selection; other holder types just take part in the first-bind
                    // bookkeeping below.
                    if (holder is MediaGridViewHolder) {

                        // update item view
                        with (holder.itemView) {

                            // reset animation status for transition
                            val alphaValue = if (viewMode == getPropertyValue(currentViewMode)) {
                                // In the current mode, the cell of the media in transition, and
                                // the cell of the filmstrip's current media, stay at alpha 0 so
                                // the transition drawable or the filmstrip stands in for them;
                                // cells of other modes are always opaque.
                                if (transitionMediaKey != media.key) {
                                    val filmstripFragment = filmstripFragment
                                    val currentMediaInfo = filmstripFragment?.getPropertyValue(FilmstripFragment.currentMediaInfo) as MediaInfo2?
                                    if (currentMediaInfo?.key == media.key) 0f else 1f
                                } else {
                                    // hidden while it is in transition
                                    0f
                                }
                            } else {
                                1f
                            }
                            alpha = alphaValue
                            scaleX = 1f
                            scaleY = 1f
                            translationX = 0f
                            translationY = 0f
                        }

                        // update display media
                        val mediaListView = getMediaListViewFor(viewMode)
                        // The display mode comes from the cell's span size: for example, span 2 in
                        // mode ordinal 2 gives BOTH through resolveSelectionMode. A missing list,
                        // a non-spanned layout manager or span 0 gives NONE.
                        holder.displayMode = when {
                            mediaListView != null -> {
                                val layoutManager = (mediaListView.layoutManager as? SpannedGridLayoutManager)
                                val spanSize = if (layoutManager != null) {
                                    layoutManager.getSpanSize(position)
                                } else {
                                    0
                                }
                                if (layoutManager != null && spanSize > 0) {
                                    resolveSelectionMode(viewMode, mediaListView, media, position, spanSize)
                                } else null
                            }
                            else -> null
                        } ?: DisplayMode.NONE

                        // update animation
                        val isAnimated = viewMode == getPropertyValue(currentViewMode) && !(getPropertyValue(fastScrollingState) as Boolean)
                        // Animation (the cell's active flag) is on only for the current mode and
                        // only while no fast scroll runs; it is written only when it changes.
                        if (holder.animated != isAnimated) {
                            holder.animated = isAnimated
                        }

                        // update selection
                        holder.setSelected(if (getPropertyValue(SelectableMediaListFragment.selectionMode) == SelectionMode.MULTIPLE) {
                            // The selection mark is shown only in MULTIPLE mode; null removes it.
                            viewModel.isMediaSelected(media.key)
                        } else null)

                        // cancel fade animation
                        if (getPropertyValue(FastScrollerEnabledKey) as Boolean) {
                            holder.thumbnailView.cancelFade()
                            for (stackView in holder.stackThumbnails) {
                                stackView?.cancelFade()
                            }
                        }
                    }

                    // first item bound in this view mode
                    val viewItemCache = columnVisibility
                    // The first binding in a mode starts its one-time follow-up: kind 15 posted,
                    // scheduleLayoutReady, and for the current mode an immediate gridUpdateJob.
                    if (!viewItemCache[viewModeValue]) {
                        viewItemCache[viewModeValue] = true
                        uiHandler.post(MediaGridRunnable(this, 15))
                        scheduleLayoutReady()

                        // update layout on first item
                        if (viewMode == getPropertyValue(currentViewMode)) {
                            gridUpdateJob.tryPostNow()
                        }
                    }
                }
            }

            is MediaItemKey -> bindCoverMedia(viewMode, holder, media, position, dragging)
            is ViewState -> {
                // View-state cells get the same transform reset as media cells, but never a
                // selection or display mode.
                with (holder.itemView) {
                    alpha = 1f
                    scaleX = 1f
                    scaleY = 1f
                    translationX = 0f
                    translationY = 0f
                }
                if (getPropertyValue(FastScrollerEnabledKey) as Boolean) {
                    (holder as? ViewItemHolder)?.thumbnailView?.let {
                        it.cancelFade()
                    }
                }

                // first item bound in this view mode
                val viewItemCache = columnVisibility
                val viewModeValue = viewMode.ordinal
                // Same one-time first-bind follow-up, without the gridUpdateJob step.
                if (!viewItemCache[viewModeValue]) {
                    viewItemCache[viewModeValue] = true
                    uiHandler.post(MediaGridRunnable(this, 15))
                    scheduleLayoutReady()
                }
            }

            is MediaSectionHeader -> {

                // get view model
                val viewModel = this.viewModel
                if (viewModel != null) {

                    // reset layout
                    val viewModeValue = viewMode.ordinal
                    with (holder.itemView) {
                        alpha = 1f
                        scaleX = 1f
                        scaleY = 1f
                        translationX = 0f
                        translationY = 0f
                    }
                    // Header holders show a check state only in MULTIPLE mode, taken from
                    // isTimeGroupHidden of the view model.
                    if (holder is TagLabelHolder) {

                        // reset content alpha
                        holder.setContentAlpha(1f)
                        holder.setChecked(if (getPropertyValue(SelectableMediaListFragment.selectionMode) == SelectionMode.MULTIPLE)
                            viewModel.isTimeGroupHidden(viewMode, media) else null)
                    }

                    // first item bound in this view mode
                    val viewItemCache = columnVisibility
                    if (!viewItemCache[viewModeValue]) {
                        viewItemCache[viewModeValue] = true
                        uiHandler.post(MediaGridRunnable(this, 15))
                        scheduleLayoutReady()

                        // update layout on first item
                        if (viewMode == getPropertyValue(currentViewMode)) {
                            gridUpdateJob.tryPostNow()
                        }
                    }
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Holder type per view type, matching getItemType: 0 media, 1 view state, 2 section header, 3
     * cover or screen thumbnail; any other type gets a bare placeholder View.
     */
    open fun createViewHolder(viewMode: ViewMode2, mediaListView: RecyclerView, viewType: Int): BindingHolder {

        val inSelectableMediaList = mediaListView.layoutManager is SpannedGridLayoutManager
        return when (viewType) {

            // Media cells get GridHeaderClickListener kind 0 for taps and MediaActionDispatcher
            // kind 10 for long presses.
            0 -> MediaGridViewHolder(this, mediaListView, viewMode).apply {
                clickListener = GridHeaderClickListener(this@MediaGridFragment, viewMode, 0)
                updateScrim()
                longClickListener = MediaActionDispatcher(10, this@MediaGridFragment, viewMode)
                updateScrim()
            }

            // View-state cells use SwitchedFunction kind 8 for taps.
            1 -> ViewItemHolder(requireContext(), mediaListView).apply {
                clickListener = SwitchedFunction(8, this@MediaGridFragment)
            }

            // Section headers use GridHeaderClickListener kind 1.
            2 -> TagLabelHolder(this, mediaListView, viewMode).apply {
                clickListener = GridHeaderClickListener(this@MediaGridFragment, viewMode, 1)
            }

            3 -> ScreenThumbnailHolder(this, mediaListView, viewMode)

            else -> PlaceholderHolder(View(requireContext()))
        }
    }

    /**
     * The four listed keys are logged before storing, so both the old and the new value appear in
     * the log.
     */
    override fun setValue(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {

        // print transition state log message
        if (property == FastScrollerEnabledKey || property == fastScrollingState
            || property == fastScrollCancelState || property == IS_SCROLL_SUPPRESSED) {
            TaskUtils.logPropertyChange(logTag, property, oldValue, newValue)
        }

        // super stores the new value first, so the reactions below read the updated state.
        super.setValue(property, oldValue, newValue)
        when {

            property == IS_OPENING_FILMSTRIP -> {
                // Only the end of an opening matters: it clears gridDecorator.
                if (newValue as Boolean) {

                } else {
                    gridDecorator = null
                }
            }

            property == isMediaListChanged -> {
                // A changed viewport top moves every edge test, so the grid update runs at once
                // rather than being posted.
                gridUpdateJob.runImmediately()
            }

            property == Fragment.statusBarSizeProperty -> {
                // A changed status bar size only posts the grid update if none is pending.
                gridUpdateJob.postIfAbsent(-1L)
            }
        }
    }

    /**
     * Only visible cells are touched: each key is looked up in every mode's bound holders, and
     * cells that are not bound pick up the state when they are next bound.
     */
    final override fun onMediaKeysSelected(mediaKeys: PlainList<MediaKey>, selected: Boolean) {

        // update selection of visible items
        if (getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE) {
            // The work is keys × modes × bound cells.
            for (mediaKey in mediaKeys) {
                for (viewMode in ViewMode2.entries) {
                    val mediaInfo = viewModel?.findMedia(mediaKey)
                    val holder = if (mediaInfo != null) {
                        findViewHolder(viewMode, { it.element == mediaInfo },
                            MediaGridViewHolder::class.java)
                    } else null
                    (holder as MediaGridViewHolder?)?.setSelected(selected)
                }
            }

            // Kind 3, the selection-change update of the overlays.
            filmstripBackgroundAnimator.tryPostNow()
        }

        // update layout
        gridUpdateJob.tryPostNow()
    }

    open fun releaseRecyclerView(viewMode: ViewMode2, mediaListView: RecyclerView) {

        // dispose adapter
        val adapter = mediaListView.adapter
        // The adapter is closed only when it implements Closeable, then detached so the list stops
        // binding.
        if (adapter != null && adapter is Closeable) {
            adapter.close()
        }
        // The pool is closed too when it is Closeable, which releases the scrapped holders.
        mediaListView.adapter = null

        // close recycled view pool
        (mediaListView.recycledViewPool as? Closeable)?.close()
    }

    /**
     * Drops every filmstrip subscription; the fresh collection is ready for the next attach.
     */
    open fun resetRendererCache(fragment: FilmstripFragment) {

        // dispose previous resources
        disposables.close()

        // create new disposable collection
        disposables = CloseableCollection()

        // Runs the divider animator only if it is pending; nothing is started when nothing is
        // scheduled.
        dividerAnimator?.runIfScheduled()
    }

    override fun onSelectionModeChanged(mode: SelectionMode) {

        // cancel scheduled task
        cancelPendingTasks()

        // get view model
        viewModel ?: return

        // The mode is passed as payload, so the adapters can rebind just the selection state of
        // every item.
        forEachMediaListView { _, mediaListView ->

            // update adapter
            mediaListView.adapter?.notifyItemRangeChanged(0, mediaListView.adapter?.itemCount
                ?: 0, mode)
        }

        // update touch state
        if (mode == SelectionMode.NONE) {
            // Leaving selection ends any drag selection in progress.
            resetTouchState()
        } else {
            // Entering a selection mode makes a drag select by default until the next ACTION_DOWN
            // decides from the touched cell.
            deselectMode = true
        }

        gridUpdateJob.tryPostNow()
    }

    /**
     * Called as the filmstrip starts closing: runs a transition from the filmstrip's display
     * bounds back to the cell, or undoes an opening that has not finished.
     */
    open fun onFilmstripClosing(fragment: FilmstripFragment) {
        Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onFilmstripClosing")
        val baseActivity = activity as? BaseActivity
        // When the host activity is not started, no transition is shown; any pending one is
        // cancelled at once.
        if (baseActivity != null && !(baseActivity.getPropertyValue(BaseActivity.isStartedProperty) as Boolean)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, ignore because the fragment is invisible")
            scheduleTransitionCancel(0L)
            return
        }

        // get view model
        if (viewModel == null) {
            return
        }

        // check current mode
        val viewMode = getPropertyValue(currentViewMode) as ViewMode2
        // Transitions only exist for selectable modes, which show individual media cells.
        if (!MediaGridViewModel.isSelectableViewMode(viewMode)) {
            return
        }

        val transitionEnabled = getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean
        // Closing while the opening still runs turns the opening around from the transition view's
        // current bounds; IS_TRANSITIONING is raised first so the roll-back callback can clear it.
        if (transitionEnabled) {

            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, close while opening filmstrip")
            putPropertyValue(IS_OPENING_FILMSTRIP, false)

            putPropertyValue(IS_TRANSITIONING, true)

            // check media transition state
            val mediaKey = transitionMediaKey
            // No transition key means the opening never started its animation, so there is nothing
            // to roll back.
            if (mediaKey == null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, media transitioning not started yet")
                putPropertyValue(IS_TRANSITIONING, false)
                return
            }

            // A started roll-back ends through MediaGridFragmentCallback kind 1; only a roll-back
            // that did not start falls through to the normal closing path.
            if (rollbackMediaTransition(mediaKey, MediaGridFragmentCallback(this, 1))) {

                return
            } else {
                putPropertyValue(IS_TRANSITIONING, false)
            }
        }

        // get current media
        val mediaInfo = fragment.getPropertyValue(FilmstripFragment.currentMediaInfo) as MediaInfo2?
        if (mediaInfo == null) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, cannot find current media")
            return
        }

        // start transition
        val displayRect = fragment.getPropertyValue(FilmstripFragment.mediaDisplayBounds) as Rect?
        putPropertyValue(IS_TRANSITIONING, true)
        // An empty display rect makes startMediaTransitionFrom return false, so the fallback below
        // also covers a filmstrip without bounds.
        if (startMediaTransitionFrom(mediaInfo.key, displayRect ?: Rect(), MediaGridFragmentCallback(this, 2))) {
            onMediaListChanged()
        } else {
            // Fallback: the hidden cell is made visible again and the transition state is cleared.
            val gridMediaInfo = viewModel?.findMedia(mediaInfo.key)
            val holder = if (gridMediaInfo != null) {
                findViewHolder(getPropertyValue(currentViewMode) as ViewMode2, { it.element == gridMediaInfo },
                    MediaGridViewHolder::class.java)
            } else null
            (holder as MediaGridViewHolder?)?.itemView?.alpha = 1f
            scheduleTransitionCancel(0L)
            putPropertyValue(IS_TRANSITIONING, false)
        }
    }

    var deferredTask: ScheduledRunnable? = null
    var isLayoutPending: Boolean = false
    var gridScale: Float = 0f
    @JvmField
    var contentView: View? = null
    var spanCount: Int = 0
    @JvmField
    var mediaListContainer: ViewGroup? = null
    var transitioningMediaKey: MediaKey? = null
    var pendingTransitionMediaKey: MediaKey? = null
    /** When the animated end of a view-mode change started (0 while a pinch drives it). */
    var viewModeTransitionStartTime: Long get() = animationStartTime; set(value) { animationStartTime = value }
    var pendingTransitionTask: ScheduledRunnable? = null
    var isScrollToTopPending: Boolean = false
    /**
     * Runs applyViewModeTransition on each vsync frame it is scheduled for; it reschedules itself
     * from there until the change completes.
     */
    val viewModeTransitionTask: ScheduledRunnable = ScheduledRunnable(Preconditions.mainHandler(), SchedulingPolicy.VSYNC, Runnable { applyViewModeTransition() })
    /**
     * Per-mode cache of the measured cover-cell height; 0 means not measured yet.
     */
    val itemHeights: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)
    /**
     * Filmstrip bounds computed for the clicked media in onMediaClick; the transition into the
     * filmstrip ends there.
     */
    val filmstripMediaBounds: Rect = Rect()
    var layoutTaskHandle: ScheduledRunnable? = null
    lateinit var viewModeAnchors: Array<IntArray>
    val viewModeScales: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)
    var gridController: Any? = null
    val viewModeContainers: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)
    /**
     * Kind 10, the same kind as activeLoader; prepareFilmstripTransition runs it at once if
     * pending.
     */
    val mediaTransitionTask: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 10))
    var scrollState: Int = 0
    lateinit var interactionHandler: Any
    lateinit var updateTask: ScheduledRunnable
    /**
     * Copied from the view model in bindViewModel; the thumbnail lookups of the transitions read
     * it.
     */
    var thumbnailCache: ThumbnailCache? = null

    fun onFilmstripLayoutReady(fragment: FilmstripFragment) {
        // Only a click that left a media key waiting may start a transition here.
        val mediaKey = pendingTransitionMediaKey ?: return
        if (!(getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean)) {
            return
        }
        val transitionView = mediaTransitionView
        // A transition that already runs is not interrupted.
        if (transitionView == null || transitionView.isTransitioning) {
            return
        }
        Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "onFilmstripLayoutReady, start media transition for $mediaKey")
        val endCallback = MediaActionDispatcher(9, this, mediaKey)
        val targetBounds = filmstripMediaBounds
        // Leaving this block without returning restores the filmstrip without a transition.
        startTransition@ do {
            // Any failed check leaves the labelled block through break and falls through to
            // showing the filmstrip without a transition.
            if (targetBounds.isEmpty) {
                Log.println(Log.WARN, LogTags.galleryTag(logTag), "startMediaTransitionTo, empty target bounds")
                break@startTransition
            }
            val targetView = mediaTransitionView
            if (targetView == null) {
                Log.println(Log.WARN, LogTags.galleryTag(logTag), "startMediaTransitionTo, media transition view is not presented")
                break@startTransition
            }
            val model = viewModel
            if (model == null) {
                Log.println(Log.ERROR, LogTags.galleryTag(logTag), "startMediaTransitionTo, view-model is not bound yet")
                break@startTransition
            }
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            if (!MediaGridViewModel.isSelectableViewMode(viewMode)) {
                Log.println(
                    Log.WARN, LogTags.galleryTag(logTag),
                    "startMediaTransitionTo, cannot start media transitioning in view mode $viewMode"
                )
                break@startTransition
            }
            // The cell is found through the media info, so a media no longer in the view model
            // also fails here.
            val holder = viewModel?.findMediaInfo(mediaKey)?.let {
                findViewHolder(viewMode, MediaInfoMatcher(it, 3), MediaThumbnailViewHolder::class.java)
            } as MediaThumbnailViewHolder?
            if (holder == null) {
                Log.println(
                    Log.WARN, LogTags.galleryTag(logTag),
                    "startMediaTransitionTo, cannot find view holder of media $mediaKey in view mode $viewMode"
                )
                break@startTransition
            }
            // The thumbnail's bounds in the cell are the start of the animation; empty bounds mean
            // the cell is not laid out.
            val mediaBounds = holder.thumbnailBounds
            if (mediaBounds.isEmpty) {
                Log.println(Log.WARN, LogTags.galleryTag(logTag), "startMediaTransitionTo, empty media bounds")
                break@startTransition
            }
            // Drawable sources, first hit wins: the thumbnail manager's memory-only cache, then
            // the large grid-cell cache, then the image the cell currently shows.
            var thumbnail: app.media2.ThumbnailSource2? = ThumbnailManagerExtensions.getCachedThumbnail(
                thumbnailManager, mediaKey, ThumbnailManager.FLAGS_MEMORY_ONLY
            )
            if (thumbnail == null) {
                thumbnail = model.findMediaInfo(mediaKey)?.let {
                    ThumbnailCacheExtensions.getCachedThumbnail(
                        thumbnailCache, it, ThumbnailSize.LARGE_GRID_CELL_OUTER, 1L, 4
                    )
                }
                if (thumbnail == null) {
                    thumbnail = holder.thumbnailView.thumbnail
                }
            }
            // Without any thumbnail, a colour placeholder is used; during an opening with a
            // filmstrip attached it blends the grid's colour into the filmstrip's colour.
            val drawable: Drawable
            if (thumbnail != null) {
                if (LogConfig.verbose) {
                    Log.println(
                        Log.VERBOSE, LogTags.galleryTag(logTag),
                        "startMediaTransitionTo, use ${thumbnail.source} thumbnail of media $mediaKey"
                    )
                }
                // The drawable is rounded with the cell's corner radius so it matches the cell at
                // the start.
                drawable = ThumbnailTransitionDrawable(
                    ThumbnailDrawables.thumbnailToDrawable(thumbnail, 3), thumbnail.width.toFloat(), thumbnail.height.toFloat(),
                    0.0f, 0.0f, holder.cornerRadius, 0.0f, 88
                )
            } else {
                Log.println(Log.WARN, LogTags.galleryTag(logTag), "startMediaTransitionTo, cannot get thumbnail of media $mediaKey")
                val filmstrip = filmstripFragment
                if ((getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean) && filmstrip != null) {
                    val filmstripContext = filmstrip.context
                    val startColor = activity?.getColor(2131100583) ?: -7829368
                    var endColor = -7829368
                    if (filmstripContext != null) {
                        val filmstripResources = filmstripContext.resources
                        if (filmstripResources != null) {
                            endColor = filmstripResources.getColor(2131100584, filmstripContext.theme)
                        }
                    }
                    drawable = TwoColorDrawable(startColor, endColor)
                } else {
                    drawable = ColorDrawable(activity?.getColor(2131100583) ?: -7829368)
                }
            }
            Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "startMediaTransitionTo, start transitioning of media $mediaKey")
            // A pending end of an earlier transition is cancelled so it cannot hide the view this
            // one is about to use.
            pendingTransitionTask?.cancel()
            mediaTransitionTask.cancel()
            // Recorded before starting so the end callback and later binds know which media is in
            // flight.
            transitioningMediaKey = mediaKey
            targetView.visibility = View.VISIBLE
            // Animates from the cell's thumbnail bounds to the filmstrip bounds over the duration
            // from an integer resource, eased by DECELERATE_INTERPOLATOR.
            targetView.startTransition(
                drawable, 0.0f, mediaBounds, 1.0f, targetBounds, resources.getInteger(2131427383).toLong(),
                decelerateInterpolator, MediaTransitionEndCallback(this, endCallback, mediaKey, 1)
            )
            // Cells that an earlier view-mode change left faded or scaled are restored before this
            // cell is hidden.
            refreshViews()
            // The cell is hidden so only the moving drawable shows the media.
            holder.itemView.alpha = 0.0f
            filmstripFragment?.showMediaContent(true)
            return
        } while (false)
        // The filmstrip is shown in full at once: background, controls and content.
        filmstripFragment?.let {
            it.showBackground()
            it.showControls()
            it.showMediaContent(true)
        }
        // The opening ends here both when a transition started and when it could not.
        putPropertyValue(IS_OPENING_FILMSTRIP, false)
    }

    final override fun scrollToTop(): Boolean {
        val ordinal = (getPropertyValue(currentViewMode) as ViewMode2).ordinal
        // With the current list present the scroll happens now, and only when the first item is
        // not already fully shown.
        if (mediaListViews[ordinal] != null) {
            return canScrollToTop() && scrollMediaListToTop(FLAG_SCROLL_SNAP)
        }
        Log.println(Log.WARN, LogTags.galleryTag(logTag), "scrollToTop, scroll later")
        // With no list yet the request is kept in isScrollToTopPending, and true is returned as if
        // it had scrolled.
        isScrollToTopPending = true
        return true
    }

    open fun measureItemHeight(viewMode: ViewMode2, view: RecyclerView, coverMedia: MediaItem): Int {
        val ordinal = viewMode.ordinal
        val heights = itemHeights
        val cachedHeight = heights[ordinal]
        // Any positive cached height is returned; coverMedia plays no part, so all cover cells of
        // a mode share one height.
        if (cachedHeight > 0) {
            return cachedHeight
        }
        // A throwaway holder of type 3 is created just to be measured.
        val holder = createViewHolder(viewMode, view, 3)
        // UNSPECIFIED specs let the view take its natural size.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val itemView = holder.itemView
        itemView.measure(widthSpec, heightSpec)
        val measuredHeight = itemView.measuredHeight
        // Cached per mode until the array is reset.
        heights[viewMode.ordinal] = measuredHeight
        return measuredHeight
    }

    fun applyViewModeTransition() {
        val targetMode = getPropertyValue(TARGET_VIEW_MODE) as ViewMode2?
        if (targetMode != null && view != null) {
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            val model = viewModel ?: return
            val startTime = viewModeTransitionStartTime
            var progress = 1.0f
            // A start time marks the animated end of the change: progress eases from the pinch's
            // value to 1 over 300 ms.
            if (startTime > 0L) {
                val elapsed = SystemClock.elapsedRealtime() - viewModeTransitionStartTime
                // Past 300 ms progress stays 1.0, which completes the change on this frame.
                if (elapsed < 300L) {
                    val startProgress = transitionProgress
                    // Example: a pinch left 0.4; after 150 ms the input is 0.5,
                    // DecelerateInterpolator(1.5) gives 1 − 0.5³ = 0.875, so progress is 0.4 +
                    // 0.875 × 0.6 = 0.925.
                    progress = startProgress +
                        decelerateInterpolatorMild.getInterpolation(elapsed.toFloat() / 300L) * (1 - startProgress)
                }
                // Within 0.01 of 1 the change is treated as done; otherwise this frame is drawn
                // and the next one scheduled.
                if (Math.abs(1 - progress) > 0.01) {
                    updateViewModeTransition(this, viewMode, targetMode, model, progress)
                    viewModeTransitionTask.schedule()
                    return
                }
                Log.println(
                    Log.WARN, LogTags.galleryTag(logTag),
                    "applyViewModeTransition, complete transitioning from $viewMode to $targetMode"
                )
                // Completing without animation commits the target mode at once.
                completeViewModeTransition(false)
                return
            }
            // With no start time a pinch drives the change: one frame at the clamped progress and
            // no rescheduling; the gesture posts again as it moves.
            updateViewModeTransition(this, viewMode, targetMode, model, Math.max(0.0f, Math.min(1.0f, transitionProgress)))
        }
    }

    open fun onMediaClick(viewMode: ViewMode2, holder: TouchableViewHolder, mediaInfo: MediaInfo2): Boolean {
        Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "onMediaClick, media: ${mediaInfo.key}")
        val model = viewModel
        // In selection mode a tap toggles the media's selection and never opens the filmstrip.
        if (model != null && getPropertyValue(SelectableMediaListFragment.SELECTION_MODE) != SelectionMode.NONE) {
            if (model.isMediaSelected(mediaInfo.key)) {
                model.deselectMedia(mediaInfo.key)
                return true
            }
            model.selectMedia(mediaInfo.key)
            return true
        }
        // The guards below keep a second filmstrip from opening while one is opening, open, the
        // entry pager scrolls or the page is going back.
        if (getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean) {
            Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, opening filmstrip")
            return false
        }
        if (filmstripFragment != null) {
            Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, filmstrip was opened")
            return false
        }
        val entryActivity = activity as? EntryActivity
        if (entryActivity != null && entryActivity.getPropertyValue(EntryActivity.IS_ENTRY_PAGER_SCROLLING) as Boolean) {
            Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, viewpager of entry fragments is being scrolled")
            return false
        }
        if (getPropertyValue(Fragment.IS_BACKING) as Boolean) {
            Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, backing to previous page")
            return false
        }
        var size = MediaInfoExtensions.getDimension(mediaInfo)
        if (size == null || size.width <= 0 || size.height <= 0) {
            Log.println(
                Log.WARN, LogTags.galleryTag(logTag),
                "onMediaClick, dimension of media ${mediaInfo.key} is unavailable, use fake dimension"
            )
            size = Size(resources.getInteger(2131427338), resources.getInteger(2131427337))
        }
        val width = size.width
        val height = size.height
        var calculatedBounds: Rect? = null
        // Always true after the fallback above, unless those resources hold non-positive values.
        if (width > 0 && height > 0) {
            val baseActivity = activity as? BaseActivity
            if (baseActivity != null) {
                val windowBounds = Rect(
                    0, 0,
                    (baseActivity.getPropertyValue(BaseActivity.WINDOW_WIDTH) as Number).toInt(),
                    (baseActivity.getPropertyValue(BaseActivity.WINDOW_HEIGHT) as Number).toInt()
                )
                val context = requireContext()
                viewModel?.mediaSetCursor?.size
                // The filmstrip layout computes where the media will sit inside a window-sized
                // rect.
                calculatedBounds = FilmstripLayout.calculateMediaBounds(context, windowBounds, width, height)
            }
        }
        // When the bounds cannot be computed, an empty rect is used; onFilmstripLayoutReady then
        // skips the transition.
        val bounds = calculatedBounds ?: run {
            Log.println(Log.WARN, LogTags.galleryTag(logTag), "onMediaClick, cannot calculate bounds of media in filmstrip")
            Rect()
        }
        // Raised before opening, so clicks that arrive during the opening are refused by the guard
        // above.
        putPropertyValue(IS_OPENING_FILMSTRIP, true)
        val key = mediaInfo.key
        val thumbnailHolder = viewModel?.findMediaInfo(key)?.let {
            findViewHolder(getPropertyValue(currentViewMode) as ViewMode2, MediaInfoMatcher(it, 2), MediaThumbnailViewHolder::class.java)
        } as MediaThumbnailViewHolder?
        val holderThumbnail = thumbnailHolder?.thumbnailView?.thumbnail
        // The drawable handed to the filmstrip comes from the cell's current image, else the
        // screen-size cache, else a memory-only peek at the manager; it may stay null.
        val drawable: Drawable? = if (holderThumbnail != null) {
            ThumbnailDrawables.thumbnailToDrawable(holderThumbnail, 3)
        } else {
            val cachedThumbnail = ThumbnailCacheExtensions.getCachedThumbnail(
                thumbnailCache, mediaInfo, ThumbnailSize.SCREEN_INNER, 1L, 4
            )
            if (cachedThumbnail != null) {
                ThumbnailDrawables.thumbnailToDrawable(cachedThumbnail, 3)
            } else {
                val decodedThumbnail = ThumbnailManagerExtensions.peekThumbnail(
                    thumbnailManager, mediaInfo, ThumbnailSize.SCREEN_INNER, ThumbnailManager.FLAGS_MEMORY_ONLY, 4
                )
                if (decodedThumbnail != null) ThumbnailDrawables.imageToDrawable(decodedThumbnail, 3) else null
            }
        }
        // bindThumbnail of the concrete screen does the opening; a failure undoes the opening
        // flag.
        if (!openFilmstrip(mediaInfo, drawable)) {
            Log.println(Log.ERROR, LogTags.galleryTag(logTag), "onMediaClick, failed to open filmstrip")
            putPropertyValue(IS_OPENING_FILMSTRIP, false)
            return false
        }
        // A filmstrip that opened but cannot be attached is closed again.
        if (!attachFilmstrip()) {
            Log.println(Log.ERROR, LogTags.galleryTag(logTag), "onMediaClick, failed to attach to filmstrip")
            closeFilmstrip()
            putPropertyValue(IS_OPENING_FILMSTRIP, false)
            return false
        }
        // Background, controls and content of the filmstrip are hidden so the transition can play
        // over the grid; paging is disabled and content tasks are cancelled until it ends.
        filmstripFragment?.let { fragment ->
            if (fragment.getPropertyValue(FilmstripFragment.IS_BACKGROUND_VISIBLE) as Boolean) {
                Log.println(Log.DEBUG, LogTags.galleryTag(fragment.logTag), "hideBackground")
                fragment.setPropertyValue(FilmstripFragment.IS_BACKGROUND_VISIBLE, false)
            }
            fragment.setControlsVisible(false)
            if (fragment.getPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_VISIBLE) as Boolean) {
                Log.println(Log.DEBUG, LogTags.galleryTag(fragment.logTag), "hideMediaContent")
                fragment.setPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_VISIBLE, false)
                fragment.setPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_ENABLED, false)
                fragment.applyToPages(FilmstripPageAction(8))
                fragment.viewPager?.isUserInputEnabled = false
                fragment.mediaContentTask.cancel()
                fragment.pendingMediaContentTask?.cancel()
            }
        }
        val manager = thumbnailManager
        val mediaKey = mediaInfo.key
        val screenSize = ThumbnailSize.SCREEN_INNER
        val promoteFlags = ThumbnailManager.FLAGS_PROMOTE
        // Casts to the concrete manager; another implementation would throw ClassCastException
        // here.
        val managerImpl = manager as ThumbnailManagerImpl
        val targetMediaInfo = (managerImpl.mediaManagerLazy.value as MediaManagerImpl).getMediaInfo(mediaKey)
        // First tries to promote a screen-size thumbnail already in memory; a missing media counts
        // as a failure.
        val promoted = if (targetMediaInfo == null) {
            Log.println(Log.WARN, LogTags.galleryTag(managerImpl.logTag), "promoteThumbnailInMemory, media $mediaKey not found")
            false
        } else {
            managerImpl.promoteThumbnail(targetMediaInfo, screenSize, promoteFlags)
        }
        // Without one in memory, decodes are started for both the transition and the filmstrip.
        if (!promoted) {
            // Decode the thumbnails needed for the transition and the filmstrip when none is in memory.
            val ordinal = (getPropertyValue(currentViewMode) as ViewMode2).ordinal
            // Grid size by mode ordinal: 0, 1, 4 and 5 use LARGE_GRID_CELL_OUTER and every other
            // mode GRID_CELL_OUTER; for example, ordinal 2 tries the normal size, then the large
            // one, before decoding.
            val gridSize = if (ordinal != 0 && ordinal != 1 && ordinal != 4 && ordinal != 5) {
                ThumbnailSize.GRID_CELL_OUTER
            } else {
                ThumbnailSize.LARGE_GRID_CELL_OUTER
            }
            val decodeState = kotlin.jvm.internal.Ref.BooleanRef()
            if (!ThumbnailManagerExtensions.promoteThumbnail(thumbnailManager, mediaInfo, gridSize, promoteFlags, 4)) {
                val largeGridSize = ThumbnailSize.LARGE_GRID_CELL_OUTER
                // When the grid size already is the large one, the second promotion attempt is
                // skipped.
                if (gridSize == largeGridSize ||
                    !ThumbnailManagerExtensions.promoteThumbnail(thumbnailManager, mediaInfo, largeGridSize, promoteFlags, 4)
                ) {
                    if (LogConfig.verbose) {
                        Log.println(
                            Log.VERBOSE, LogTags.galleryTag(logTag),
                            "onMediaClick, start decoding thumbnail of media ${mediaInfo.key} for transitioning"
                        )
                    }
                    // ThumbnailClickCallback kind 0 receives the decoded grid thumbnail; all three
                    // callbacks share decodeState.
                    ThumbnailManagerExtensions.decodeThumbnail(
                        thumbnailManager, mediaInfo, gridSize, null, ThumbnailManager.FLAGS_DECODE, 12
                    ).addCallback(ThumbnailClickCallback(decodeState, this, mediaInfo, holder, 0))
                }
            }
            if (LogConfig.verbose) {
                Log.println(
                    Log.VERBOSE, LogTags.galleryTag(logTag),
                    "onMediaClick, start decoding thumbnail of media ${mediaInfo.key} for filmstrip"
                )
            }
            val decodeFlags = ThumbnailManager.FLAGS_DECODE
            // The small and full screen sizes are decoded for the filmstrip, with callbacks of
            // kind 1 and kind 0.
            ThumbnailManagerExtensions.decodeThumbnail(
                thumbnailManager, mediaInfo, ThumbnailSize.SMALL_SCREEN_INNER, null, decodeFlags, 12
            ).addCallback(ThumbnailClickCallback(decodeState, this, mediaInfo, holder, 1))
            ThumbnailManagerExtensions.decodeThumbnail(
                thumbnailManager, mediaInfo, screenSize, null, decodeFlags, 12
            ).addCallback(ThumbnailClickCallback(decodeState, this, mediaInfo, holder, 0))
        }
        // Recorded for onFilmstripLayoutReady, which reads it once the filmstrip has laid out.
        pendingTransitionMediaKey = mediaInfo.key
        filmstripMediaBounds.set(bounds)
        // Finishes any earlier transition so the transition view is free.
        prepareFilmstripTransition()
        // false: the filmstrip is not laid out yet, so true is returned and the transition starts
        // later from syncWithFilmstrip. true: it starts now. null: no filmstrip is attached, and
        // the opening is undone.
        val isLayoutReady = filmstripFragment?.getPropertyValue(Fragment.IS_LAYOUT_READY) as Boolean?
        if (isLayoutReady == false) {
            Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "onMediaClick, wait for layout of filmstrip becomes ready")
            return true
        }
        // The transition starts at once; the call then returns false.
        if (isLayoutReady == true) {
            onFilmstripLayoutReady(filmstripFragment!!)
            return false
        }
        // Reached when the layout flag is null.
        Log.println(Log.ERROR, LogTags.galleryTag(logTag), "onMediaClick, filmstrip was not attached")
        pendingTransitionMediaKey = null
        putPropertyValue(IS_OPENING_FILMSTRIP, false)
        return false
    }

    /**
     * Set once a long press passed every guard, even when it then did not enter selection mode.
     */
    var isMediaLongClicked = false
    /**
     * A quarter of the smaller screen side, set in onAttach; for a 1080 × 2400 screen it is 270.
     */
    var screenSizeThreshold = 0f
    var overlayContainerView: View? = null
    var overlayRootView: View? = null
    var bottomBarView: View? = null
    var sliderView: View? = null
    var sliderHighlight: HighlightDrawable? = null
    var gestureScale = 0f
    var activeMediaListView: RecyclerView? = null
    var emptyAreaView: View? = null
    var focusedMediaItem: MediaItem? = null
    var layoutUpdate: ScheduledRunnable? = null
    lateinit var listStates: Array<Any?>
    /**
     * Per mode, the last first and last visible positions that updateViewportLineCounts reported;
     * the arrays are reused between reports.
     */
    val visibleRanges: Array<IntArray?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)
    /** The displayed list of each view mode (columnRanges). */
    val mediaListLines: Array<out ChangeAwareList<*>?> get() = columnRanges
    /**
     * Per-mode cache of calculateEndingViewportLineCount; 0 means not computed, and
     * onMediaListChanged clears it on structural changes.
     */
    val endingViewportLineCounts: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)
    /**
     * Per-mode cache of calculateStartingViewportLineCount, cleared together with the ending
     * counts.
     */
    val startingViewportLineCounts: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)
    val overlayState: OverlayState get() = bottomSheetState
    val headerViews: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)
    val footerViews: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)
    /**
     * Kind 2; posted 33 ms after list and viewport changes with postIfAbsent, so a burst of
     * changes causes one run.
     */
    @JvmField
    val deferredUpdate: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 2))
    lateinit var transitionController: Any
    /**
     * Per mode, the cancellation source of each running pre-decode, keyed by media id;
     * onDestroyView cancels all of them and pools the arrays.
     */
    var preDecodeTasks: Array<LongSparseArray<CancellationSource>?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)
    lateinit var pendingUpdate: ScheduledRunnable
    /**
     * Kind 4; run at once instead of moving the thumb while a fast scroll is running.
     */
    @JvmField
    val dismissAnimator: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 4))
    /** Brings the fast scroller's thumb up to date (updateFastScroller, thumbScrollUpdater). */
    val scheduledUpdate: ScheduledRunnable get() = thumbScrollUpdater
    /** Pre-decodes the thumbnails around the visible range (deferredUpdater). */
    val gridUpdateQueue: ScheduledRunnable get() = deferredUpdater
    var mediaProvider: Any? = null

    fun scrollCurrentListToTop(): Boolean {
        app.protobuf.Preconditions.y(this)
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = mediaListViews[viewMode.ordinal] ?: return false
        // A fast scroll in progress is completed first so its state does not fight the jump.
        completeFastMediaListViewScrolling()
        mediaListView.scrollToPosition(0)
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
            // These change-type ordinals alter the line layout, so the cached viewport line counts
            // of every mode are dropped.
            0, 2, 4, 7 -> {
                startingViewportLineCounts.fill(0f)
                endingViewportLineCounts.fill(0f)
            }
        }

        if (viewMode == getPropertyValue(currentViewMode)) {
            val items = mediaList.items
            // Once the user scrolled, insertions leave the list where it is; emptying the list
            // clears that mark again.
            if (userScrolledMediaList) {
                if (items.isEmpty()) {
                    userScrolledMediaList = false
                }
            } else if (!items.isEmpty() && eventType == ItemChange.ADDED && e.newIndex == 0) {
                // An insertion at index 0 on an unscrolled list posts UiDispatchTask for it; per
                // skipScrollToTop, added items then bring the list back to its top.
                mainHandler.post(UiDispatchTask(this, mediaList, viewModeIndex))
            }

            // A shown thumb is moved right away to match the changed list.
            if (overlayState == OverlayState.COLLAPSED) {
                ScheduledRunnable.tryPostNow(scheduledUpdate)
            }
        }
        // Pre-decoding is brought up to date for every mode that changed, not only the current
        // one.
        ScheduledRunnable.tryPostNow(gridUpdateQueue)
        // Overlays refresh about two frames later, merged with other pending requests.
        deferredUpdate.postIfAbsent(33L)
    }

    open fun setupMediaListContainer(container: ViewGroup, args: Bundle?) {
        var scrollTarget = -1
        val viewMode = getPropertyValue(currentViewMode)
        containerReady = true
        // Creates and shows the current mode's list without animation; the !! on the next line
        // relies on it.
        changeViewMode(viewMode, false)
        val mediaListView = mediaListViews[viewMode.ordinal]!!
        if (args != null) {
            // Saved positions are restored only when no pending layout asks to skip it.
            if (!hasPendingLayout) {
                // Restore the first visible position of the current view mode.
                val name = viewMode.toString().lowercase(Locale.ROOT)
                // The key is the mode's string in lower case; -1 means nothing was saved.
                val firstVisiblePosition = args.getInt("first_visible_position_$name", -1)
                if (firstVisiblePosition >= 0) {
                    val mediaGridViewModel = viewModel
                    val spannedGridLayoutManager =
                        mediaListView.layoutManager as? SpannedGridLayoutManager
                    // Without a spanned layout manager the search window is a single position.
                    val spanCount = spannedGridLayoutManager?.spanCount ?: 1
                    val lines = mediaListLines[viewMode.ordinal]!!
                    val lineCount = lines.size
                    if (mediaGridViewModel != null && viewMode in MediaGridViewModel.groupedViewModes) {
                        // Prefer a section header at or shortly before the saved position.
                        val start = Math.max(0, firstVisiblePosition - spanCount)
                        // In grouped modes, the nearest section header within one row's width
                        // before the saved position is preferred; for example, a saved 37 with 4
                        // spans looks at 37 down to 33.
                        for (i in firstVisiblePosition downTo start) {
                            if (i < lineCount && lines[i] is MediaSectionHeader) {
                                scrollTarget = i
                                break
                            }
                        }
                    }
                    // A found header is scrolled to; NaN as offset lets the layout manager choose
                    // the placement.
                    if (scrollTarget >= 0) {
                        scrollMediaListView(
                            viewMode,
                            mediaListView,
                            scrollTarget,
                            Float.NaN,
                            0L
                        )
                    } else if (lineCount > 0) {
                        // Otherwise the saved position itself, clamped to the last line: a saved
                        // 120 in an 80-line list scrolls to 79.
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
                // Priority 5 (WARN) log, under the older name of this step.
                app.util.StringFormatter.log(
                    this,
                    5,
                    "onMediaListViewContainerReady, skip restoring position of media list view"
                )
            }
        }

        // The grid selects the filmstrip's current media when one is attached.
        if (!hasPendingLayout) {
            updateFilmstripSelection()
        }

        // Added in this order, the filmstrip container, then the touch-catching empty area, then
        // the overlay root end up above every list.
        val filmstripContainer = FrameLayout(requireContext())
        container.addView(filmstripContainer)
        this.filmstripContainer = filmstripContainer
        val emptyAreaView = View(requireContext())
        // Touches on empty space are routed through MediaFragmentTouchListener kind 0.
        emptyAreaView.setOnTouchListener(MediaFragmentTouchListener(this, 0))
        container.addView(emptyAreaView)
        this.emptyAreaView = emptyAreaView

        // The overlay comes from the filmstrip_of_entrance layout; requireViewById throws if any
        // of the ids below is missing.
        val overlayRoot = LayoutInflater.from(requireContext())
            .inflate(R.layout.filmstrip_of_entrance, container, false)
        val bottomBar =
            overlayRoot.requireViewById<View>(R.id.bottom_bar_of_filmstrip_activity)
        // EmptyTouchListener kind 1 on the bottom bar keeps its touches from reaching the lists
        // below.
        bottomBar.setOnTouchListener(EmptyTouchListener(1))
        val dateLabel = bottomBar.requireViewById<TextView>(R.id.date_of_image_viewer)
        FontSelector.applyLocaleFont(dateLabel)
        this.dateLabel = dateLabel
        bottomBarView = bottomBar
        val overlayContainer =
            overlayRoot.requireViewById<View>(R.id.overlay_container_of_filmstrip_activity)
        // Layout changes of the overlay reach MediaFragmentLayoutChangeListener kind 2.
        overlayContainer.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 2))
        updateMediaListPadding(viewMode, mediaListView)
        val slider =
            overlayContainer.requireViewById<View>(R.id.image_viewer_slider)
        // The highlight drawable becomes the slider's foreground.
        val highlight = HighlightDrawable(requireContext())
        sliderHighlight = highlight
        slider.foreground = highlight
        slider.setOnTouchListener(MediaFragmentTouchListener(this, 1))
        sliderView = slider
        // The slider is also the fast-scroller thumb.
        fastScrollerThumb = slider
        overlayContainerView = overlayContainer
        // The overlay container is also coverView, whose padded height is the thumb's track.
        coverView = overlayContainer
        container.addView(overlayRoot)
        overlayRootView = overlayRoot
        // Places the thumb once the track exists.
        scheduledUpdate.runImmediately()
        // The pending-layout request has been served.
        hasPendingLayout = false
    }

    fun onMediaViewportChanged(
        viewMode: ViewMode2,
        view: RecyclerView,
    ) {
        // During a view-mode change, a viewport change of either the current or the target list
        // redraws the transition frame at once (previousViewMode is the NextViewMode property).
        if (getPropertyValue(FastScrollerEnabledKey) &&
            (viewMode == getPropertyValue(currentViewMode) || viewMode == getPropertyValue(previousViewMode))
        ) {
            backAnimator.runImmediately()
        }
    }

    fun attachToFilmstrip(): Boolean {
        if (filmstripFragment != null) {
            return true
        }
        // Returns at once when already attached, so repeated calls attach once.
        filmstripFragment = getFilmstripFragment()
        val fragment = filmstripFragment
        if (fragment != null) {
            app.util.StringFormatter.log(this, 3, "attachToFilmstrip")
            // Subscriptions are set up before the pending tasks are cancelled.
            onFilmstripAttached(fragment)
            cancelPendingTasks()
            return true
        }
        app.util.StringFormatter.log(this, 5, "attachToFilmstrip, filmstrip not found")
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
        // The per-mode pair is allocated once and then reused.
        val range = visibleRanges[viewModeIndex] ?: IntArray(2)
        range[0] = firstVisiblePosition
        range[1] = lastVisiblePosition
        visibleRanges[viewModeIndex] = range
        // Overlays refresh after 33 ms, merged with other requests.
        deferredUpdate.postIfAbsent(33L)
        if (viewMode == getPropertyValue(currentViewMode)) {
            // For the current mode, pre-decoding runs now around the new range.
            gridUpdateQueue.runImmediately()
        }
        // During a fast scroll the thumb follows the finger, so kind 4 runs instead of the
        // scroll-driven thumb update.
        if (getPropertyValue(fastScrollingState)) {
            dismissAnimator.runImmediately()
        } else {
            updateFastScroller(updateFastScroller, false)
        }
        // The last visible position is raised as the scroll event in a recycled box, which is
        // recycled right after the event is raised.
        val lastPosition = RecycledObjects.obtain(lastVisiblePosition)
        putValue(mediaListKey, lastPosition)
        lastPosition.recycle()
        updateMediaListTopOffset()
    }

    override fun onAttach(context: androidx.fragment.app.FragmentActivity) {
        super.onAttach(context)
        val application = AppInstanceHelper.getApplication()
        // Application and activity observers are kept with addDisposable until the fragment is
        // destroyed.
        addDisposable(application.observe(GalleryApplication.configurationState, MediaGridPropertyChangedHandler(this, 0)))
        addDisposable(application.observe(GalleryApplication.uiState, MediaGridPropertyChangedHandler(this, 1)))
        if (context is BaseActivity) {
            addDisposable(context.observe(BaseActivity.windowState, MediaGridPropertyChangedHandler(this, 2)))
            addDisposable(context.observe(BaseActivity.navigationBarSizeProperty, MediaGridPropertyChangedHandler(this, 3)))
            // Screen width and height changes go to MediaGridZoomUpdater kinds 0 and 1.
            addDisposable(context.observe(BaseActivity.screenWidth, ScreenSizeChangedHandler(this, context, 0)))
            addDisposable(context.observe(BaseActivity.screenHeight, ScreenSizeChangedHandler(this, context, 1)))
            // A quarter of the smaller side: 1080 × 2400 gives 270.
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
            app.util.StringFormatter.log(this, 6, "calculateEndingViewportLineCount, no media list view")
            return 0f
        }
        val layoutManager = mediaListView.layoutManager as? SpannedGridLayoutManager
        if (layoutManager == null) {
            app.util.StringFormatter.log(this, 6, "calculateEndingViewportLineCount, layout manager is null")
            return 0f
        }
        // Any positive cached value is returned; 0 recomputes, so a list whose result is 0 is
        // measured every call.
        val cachedLineCount = endingViewportLineCounts[viewMode.ordinal]
        if (cachedLineCount > 0f) {
            return cachedLineCount
        }

        // Only orientation 1 (vertical) is handled.
        val orientation = layoutManager.orientation
        // Only vertical layouts (orientation 1) are handled; any other orientation throws
        // NoWhenBranchMatchedException.
        if (orientation == 0) {
            throw NoWhenBranchMatchedException()
        }
        if (orientation != 1) {
            throw NoWhenBranchMatchedException()
        }
        layoutManager.z()
        // The viewport is the layout manager's height without its padding.
        val viewportHeight = layoutManager.height - layoutManager.paddingTop - layoutManager.paddingBottom
        // With no lines the result stays 0.
        val totalLines = layoutManager.getLineCount()
        if (totalLines > 0) {
            val recyclerView = layoutManager.getRecyclerView()
            val state = if (recyclerView != null) ViewScrollHelper.getState(recyclerView) else null
            val recycler = if (recyclerView != null) ViewScrollHelper.getRecycler(recyclerView) else null
            // Walk back from the last line to the one crossing the top of the last viewport.
            var index = totalLines
            // Walks up from the last line to the one crossing the top of the last screenful, which
            // starts at the last line's bottom minus the viewport height.
            while (true) {
                index--
                val line = layoutManager.ensureLine(index, recycler, state)
                if (line != null) {
                    // Example: 20 lines of 100 px, last bottom 2000, viewport 450 give a first
                    // hidden y of 1550.
                    val firstHiddenY = Math.max(0, (layoutManager.lines[totalLines - 1] as grid.SpanLine).bottom() - viewportHeight)
                    val top = line.top
                    // Lines wholly below or wholly above that y are skipped.
                    if (top > firstHiddenY || line.bottom <= firstHiddenY) {
                        continue
                    }
                    lineCount = (firstHiddenY - top).toFloat() / line.height()
                }
                // The result is the lines from here to the end minus the hidden part: 20 − 15 −
                // 0.5 = 4.5 lines fill the last screenful.
                lineCount = totalLines - index - lineCount
                break
            }
        }
        // Cached until a structural list change clears it.
        endingViewportLineCounts[viewMode.ordinal] = lineCount
        Log.println(
            Log.DEBUG,
            TaskUtils.galleryTag(logTag),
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
            TaskUtils.galleryTag(logTag),
            "onMediaLongClick, media: " + mediaInfo.key
        )
        val viewModel = viewModel
        if (viewModel != null) {
            val reason: String
            // The guards mirror onMediaClick; each refusal is logged at priority 5 (WARN) with its
            // reason.
            if (getPropertyValue(IS_OPENING_FILMSTRIP)) {
                reason = "onMediaLongClick, opening filmstrip"
            } else if (filmstripFragment != null) {
                reason = "onMediaLongClick, filmstrip was opened"
            } else {
                val entryActivity = activity as? EntryActivity
                if (entryActivity != null &&
                    entryActivity.getPropertyValue(EntryActivity.isScrollingEntryFragmentsViewPagerProperty)
                ) {
                    reason = "onMediaLongClick, viewpager of entry fragments is being scrolled"
                } else if (getPropertyValue(Fragment.BACKING_TO_PREVIOUS_PAGE)) {
                    reason = "onMediaLongClick, backing to previous page"
                } else {
                    // Marked before the selection checks, so it is set even when selection mode is
                    // already active.
                    isMediaLongClicked = true
                    // An active selection mode leaves the long press unhandled.
                    if (getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE) {
                        return false
                    }
                    // Entering MULTIPLE mode selects the pressed media as its first item.
                    if (viewModel.enterSelectionMode(SelectionMode.MULTIPLE)) {
                        viewModel.selectMedia(mediaInfo.key)
                        return true
                    }
                    reason = "onMediaLongClick, unable to enter selection mode"
                }
            }
            app.util.StringFormatter.log(this, 5, reason)
            return false
        }
        return false
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A filmstrip that was attached before the restart is attached again.
        if (bundle != null && bundle.getBoolean("is_filmstrip_attached", false)) {
            attachToFilmstrip()
        }
        // Restores the user-scrolled mark, so added media do not scroll a restored list to its
        // top.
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
        // Only local media can get a display mode other than NONE.
        if (!mediaInfo.isLocal()) {
            return DisplayMode.NONE
        }
        when (viewMode.ordinal) {
            // In mode ordinals 2, 3, 6 and 7, y carries the span size from bindMediaItem: span 2
            // gives BOTH, span 1 gives NONE.
            2, 3, 6, 7 -> {
                if (y > 1) {
                    return DisplayMode.BOTH
                }
                return DisplayMode.NONE
            }

            else -> return DisplayMode.NONE
        }
    }

    override fun onDestroy() {
        // Detaching first releases the filmstrip subscriptions before the fragment goes away.
        detachFromFilmstrip()
        mediaProvider = null
        super.onDestroy()
    }

    fun calculateStartingViewportLineCount(viewMode: ViewMode2): Float {
        val mediaListView = mediaListViews[viewMode.ordinal]
        var fractionOutside = 0f
        if (mediaListView == null) {
            app.util.StringFormatter.log(this, 6, "calculateStartingViewportLineCount, no media list view")
            return 0f
        }
        val layoutManager = mediaListView.layoutManager as? SpannedGridLayoutManager
        if (layoutManager == null) {
            app.util.StringFormatter.log(this, 6, "calculateStartingViewportLineCount, layout manager is null")
            return 0f
        }
        // Any positive cached value is returned, as in the ending count.
        val cachedLineCount = startingViewportLineCounts[viewMode.ordinal]
        if (cachedLineCount > 0f) {
            return cachedLineCount
        }

        // Only orientation 1 (vertical) is handled.
        val orientation = layoutManager.orientation
        if (orientation == 0) {
            throw NoWhenBranchMatchedException()
        }
        if (orientation != 1) {
            throw NoWhenBranchMatchedException()
        }
        layoutManager.z()
        // The viewport is the layout manager's height without its padding.
        val viewportHeight = layoutManager.height - layoutManager.paddingTop - layoutManager.paddingBottom
        val recyclerView = layoutManager.getRecyclerView()
        val state = if (recyclerView != null) ViewScrollHelper.getState(recyclerView) else null
        val recycler = if (recyclerView != null) ViewScrollHelper.getRecycler(recyclerView) else null
        // Count lines from the start up to the one crossing the bottom of the first viewport.
        var index = 0
        // Counts lines from the top until the one that crosses the bottom of the first screenful;
        // if content is shorter than the viewport, every line is counted until ensureLine returns
        // null.
        while (true) {
            val line = layoutManager.ensureLine(index, recycler, state) ?: break
            if (line.top < viewportHeight) {
                val bottom = line.bottom
                if (bottom >= viewportHeight) {
                    // The part of the crossing line below the viewport: (500 − 450) / 100 = 0.5.
                    fractionOutside = (bottom - viewportHeight).toFloat() / line.height()
                    index++
                    break
                }
            }
            // Lines wholly inside, or with a top at or past the viewport, just advance the count.
            index++
        }
        // 5 lines counted minus 0.5 hidden gives 4.5 lines in the first screenful.
        val startingLineCount = index - fractionOutside
        startingViewportLineCounts[viewMode.ordinal] = startingLineCount
        Log.println(
            Log.DEBUG,
            TaskUtils.galleryTag(logTag),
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
        // The same media in both modes stays fully shown and the incoming copy stays hidden, so
        // the image does not double up.
        if (fromItem.media.key == toItem.media.key) {
            alpha[0] = 1.0f
            alpha[1] = 0.0f
            return
        }
        alpha[0] = 1.0f
        // Otherwise the incoming item fades in with the progress while the outgoing one stays
        // opaque.
        alpha[1] = progress
    }

    override fun onDestroyView() {
        // Lists are destroyed before the container reference is dropped, since destroying removes
        // them from it.
        destroyMediaListViews()
        mediaListContainer = null
        val columnHeights = this.columnHeights
        for (i in columnHeights.indices) {
            columnHeights[i] = 0
        }
        containerReady = false

        app.util.StringFormatter.log(this, 5, "cancelPreDecodeThumbnailImages")
        val preDecodeTasks = this.preDecodeTasks
        // Every pre-decode still running is cancelled, and its array is cleared and pushed to
        // recycledLongSparseArrays for reuse.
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

        // Pending overlay refreshes would touch released views, so they are cancelled.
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
        // Drops the cached section titles of every mode.
        disposeAll()
        hasPendingLayout = false
        // The base class runs last, after every view reference is cleared.
        super.onDestroyView()
    }

    fun toggleFilmstrip(toggle: Boolean) {
        // Only acts during a view-mode change.
        if (!getPropertyValue(FastScrollerEnabledKey)) {
            return
        }
        // Marks the change as cancelled; completeChangingViewMode and updateViewModeTransition
        // then run it back.
        filmstripRequested = true
        if (toggle) {
            // The animated undo starts from the mirrored point: a change at 0.3 is run back as
            // 0.7, so the lists do not jump.
            cachedScale = 1 - cachedScale
            completeChangingViewMode(true)
            return
        }
        // Without the toggle the undo completes at once.
        completeChangingViewMode(false)
    }

    /**
     * Not read by the code here.
     */
    var isTransitioning: Boolean = false

    // Last pointer position while drag-selecting
    var gridScrollFraction: Float = Float.NaN

    lateinit var autoScrollTimer: ScheduledRunnable
    var headerAnimator: ScheduledRunnable? = null

    lateinit var mediaListRefresher: ScheduledRunnable

    lateinit var mediaListViewInitialized: BooleanArray

    open fun setupMediaListView(viewMode: ViewMode2, mediaList: MediaList, listView: RecyclerView) {
        // The smaller side of the default display is read once and kept; 0 means it has not been
        // read yet.
        if (fastScrollOffset == 0) {
            val displayManager = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            if (display != null) {
                val metrics = DisplayMetrics()
                display.getRealMetrics(metrics)
                // Real metrics include system bars, so the value does not change with their
                // visibility.
                fastScrollOffset = Math.min(metrics.widthPixels, metrics.heightPixels)
                Log.println(Log.DEBUG, Logger.buildTag(logTag()), "onSetupMediaListView, get default display small size: $fastScrollOffset")
            }
        }

        // Determine base cell dimension by view mode
        val cellDimension: Int = when (viewMode.ordinal) {
            // Each mode's cell size comes from its own dimension resource.
            0 -> resources.getDimensionPixelSize(2131165936)
            1 -> resources.getDimensionPixelSize(2131165935)
            2 -> resources.getDimensionPixelSize(2131165937)
            3 -> {
                // Screens whose smaller side is at least LANDSCAPE_WIDTH_THRESHOLD (1260 px) use a
                // second dimension in mode ordinals 3, 6 and 7.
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
            // The year mode has no cell size, which gives one column below.
            8 -> 0
            else -> throw NoWhenBranchMatchedException()
        }
        // requireView throws if the fragment has no view yet.
        val viewWidth = requireView().width
        // Columns are the integer part of width / cell, at least 1: 1080 / 270 gives 4, and a cell
        // of 0 or 1 gives 1.
        val columnCount = if (cellDimension > 1) Math.max(1, viewWidth / cellDimension) else 1
        val sectionViewPoolSizes = SECTION_VIEW_POOL_SIZES
        val itemViewPoolSizes = ITEM_VIEW_POOL_SIZES
        // Plain modes use MediaGridAdapter, modes 6 and 7 the date-section adapter, and mode 8
        // YearGridAdapter; each gets its own SpannedGridCallback kind.
        when (viewMode.ordinal) {
            0, 1, 2, 3, 4, 5 -> {
                // Item animations are turned off on every list.
                listView.setAdapter(MediaGridAdapter(this, viewMode, mediaList, listView))
                listView.setItemAnimator(null)
                val layoutManager = SpannedGridLayoutManager(columnCount)
                layoutManager.setSpanSizeLookup(MediaGridSpanLookup(this, viewMode, listView, mediaList, columnCount))
                layoutManager.onLayoutChangeListener = SpannedGridCallback(this, viewMode, listView, 0)
                listView.setLayoutManager(layoutManager)
                val pool = ViewScrapPool()
                // The pool caps come from per-mode tables: view type 0 (media) from
                // ITEM_VIEW_POOL_SIZES and type 2 (headers) from SECTION_VIEW_POOL_SIZES.
                pool.setMaxRecycledViews(0, itemViewPoolSizes[viewMode.ordinal])
                pool.setMaxRecycledViews(2, sectionViewPoolSizes[viewMode.ordinal])
                listView.setRecycledViewPool(pool)
            }
            6, 7 -> {
                // Same setup as the plain modes, with a section adapter and callback kind 1.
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
                // The year grid only pools view type 1 (view-state cells).
                listView.setAdapter(YearGridAdapter(this, mediaList))
                listView.setItemAnimator(null)
                val layoutManager = SpannedGridLayoutManager(columnCount)
                layoutManager.setSpanSizeLookup(MediaGridSpanLookup(this, viewMode, listView, mediaList, columnCount))
                layoutManager.onLayoutChangeListener = SpannedGridCallback(this, viewMode, listView, 2)
                listView.setLayoutManager(layoutManager)
                val pool = ViewScrapPool()
                pool.setMaxRecycledViews(1, YEAR_VIEW_POOL_SIZES[viewMode.ordinal])
                listView.setRecycledViewPool(pool)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // Layout changes and scrolls of each list report back with its mode.
        listView.addOnLayoutChangeListener(FragmentLayoutListener(1, viewMode, this))
        listView.addOnScrollListener(MediaScrollListener(this, viewMode, 0))

        // Inter-item spacing
        val divider = getMediaGridSpacing(viewMode)
        // The year mode has its own side padding; other modes subtract the inter-item spacing so
        // the outer gap and the gaps between cells add up to the resource value.
        val horizontalDivider = if (viewMode == ViewMode2.YEAR) {
            resources.getDimensionPixelSize(2131165950)
        } else {
            resources.getDimensionPixelSize(2131165949) - divider
        }

        // Outer insets per view mode: left/right = horizontalDivider, top/bottom from resources
        val outerInsets: Insets = when (viewMode.ordinal) {
            // Top and bottom padding come from per-mode resources; left and right share
            // horizontalDivider.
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
        // Kept so the visible-area calculations can tell negative insets apart from plain padding.
        gridInsets[viewMode.ordinal] = outerInsets

        // If this is the currently active view mode, update its padding
        if (viewMode == getProperty(currentViewMode)) {
            // The cover view's track is realigned when the current mode got new padding.
            updateMediaListPadding(viewMode, listView)
        }

        requireContext()

        // Kind 14 is created once and scheduled again after every list setup.
        if (layoutUpdateFrame == null) {
            layoutUpdateFrame = ScheduledRunnable(MediaGridRunnable(this, 14))
        }
        layoutUpdateFrame!!.schedule(0L)
    }

    fun cancelDispatchingTouchEvent() {
        if (mediaListView != null) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "cancelDispatchingTouchEventToMediaListView, view mode: ${getProperty(currentViewMode)}")
            // The list first gets an ACTION_CANCEL so its own gesture stops, then is no longer fed
            // events.
            mediaListView!!.cancelTouch()
            mediaListView = null
        }
    }

    /** [onTouchOnMediaListView] under the name the list's touch listener calls (MediaFragmentTouchListener mode 0). */
    fun onMediaListTouch(viewMode: ViewMode2, listView: RecyclerView, event: MotionEvent) =
        onTouchOnMediaListView(viewMode, listView, event)

    open fun onTouchOnMediaListView(viewMode: ViewMode2, listView: RecyclerView, event: MotionEvent) {
        val action = event.action
        var isDragSelecting = false
        val isTouchEnded: Boolean
        // Up and cancel end any drag selection before the event is handled.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            isTouchEnded = false
        } else {
            resetTouchState()
            isTouchEnded = true
        }
        // A new gesture records which list gets the forwarded events and which cell it started on.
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
                    val viewHolder = if (itemView == null) null else currentListView.getChildViewHolder(itemView)
                    // Only media cells anchor a drag selection.
                    if (viewHolder is MediaGridViewHolder) {
                        val isSelected = viewHolder.isSelected
                        if (isSelected != null) {
                            // A cell whose selection is unknown (null) leaves deselectMode as it
                            // was.
                            deselectMode = !isSelected
                        }
                        activeTouchId = viewHolder.absoluteAdapterPosition
                        lastTouchX = x
                        lastTouchY = y
                    }
                }
            }
        }
        // The scale detector sees every event, so a pinch can start at any time during the
        // gesture.
        scaleGestureDetector?.onTouchEvent(event)
        val isGestureHandled: Boolean? = gestureDetector?.onTouchEvent(event)
        // Drag selection only runs on moves that the gesture detector did not consume and only
        // while isRestoring is set.
        if (isGestureHandled == false && isRestoring && action == MotionEvent.ACTION_MOVE) {
            // Auto-scroll runs before the selection update, so the item under the finger is looked
            // up after the list moved.
            autoScrollAtEdge(event.y)
            isDragSelecting = updateDragSelection(event.x, event.y)
            gridScrollFraction = event.x
            gridScrollOffset = event.y
            // Created once, a vsync-aligned MediaGridRunnable kind 9 is scheduled after every drag
            // move.
            if (headerAnimator == null) {
                val callback = MediaGridRunnable(this, 9)
                val handler = currentThreadHandler()
                headerAnimator = ScheduledRunnable(handler, SchedulingPolicy.VSYNC, callback)
            }
            headerAnimator!!.schedule(0L)
        }
        val scaleDetector = scaleGestureDetector
        // Events go to the list only while no view-mode change, pinch, consumed gesture or drag
        // selection is in progress.
        if (!getProperty(FastScrollerEnabledKey) &&
            (scaleDetector == null || !scaleDetector.isInProgress) &&
            isGestureHandled != true && !isDragSelecting
        ) {
            mediaListView?.dispatchTouchEvent(event)
        } else if (isTouchEnded) {
            // Up and cancel are always forwarded so the list can finish its own gesture.
            mediaListView?.dispatchTouchEvent(event)
        } else if (mediaListView != null) {
            // Otherwise the list's gesture is cancelled once another handler has taken over.
            cancelDispatchingTouchEvent()
        }
        // The list reference is cleared after each up or cancel.
        if (isTouchEnded && mediaListView != null) {
            Log.println(Log.DEBUG, Logger.buildTag(logTag()), "onTouchOnMediaListView, stop dispatching touch events to media list view of $viewMode")
            mediaListView = null
        }
    }

    fun changeViewMode(viewMode: ViewMode2, animate: Boolean): Boolean {
        val container = mediaListContainer
        if (container == null) {
            Log.println(Log.ERROR, Logger.buildTag(logTag()), "changeViewMode, container of media list views not ready yet")
            return false
        }
        // The pivot is the container's centre: 1080 × 1920 gives (540, 960). The begin step is
        // never animated; only the completion uses animate.
        if (!beginViewModeChange(viewMode, false, (container.width shr 1).toFloat(), (container.height shr 1).toFloat())) {
            return false
        }
        return completeViewModeChange(animate)
    }

    abstract fun bindThumbnail(media: MediaInfo2, drawable: Drawable?): Boolean

    final override fun onPause() {
        super.onPause()
        // A transition still running is cut short, since it cannot be seen while paused.
        if (isTransitionRunning()) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, cancel media transitioning")
            scheduleTransitionCancel(0L)
            putPropertyValue(IS_TRANSITIONING, false)
        }
        // A filmstrip that is still opening is shown in full at once.
        if (getProperty(IS_OPENING_FILMSTRIP)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, complete opening filmstrip")
            val fs = filmstripFragment
            if (fs != null) {
                fs.showBackground()
                fs.showMediaContent()
                // Runs the selection-change update only if it is pending.
                filmstripBackgroundAnimator?.runIfScheduled()
            } else {
                Log.println(Log.ERROR, Logger.buildTag(logTag()), "onPause, no filmstrip attached")
            }
            putPropertyValue(IS_OPENING_FILMSTRIP, false)
        }
        // A pinch in progress is dropped so it does not resume on return.
        if (getProperty(IS_SCALE_GESTURE_DETECTED)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onPause, cancel scale gesture detected")
            mediaListLoader?.cancel()
            putPropertyValue(IS_SCALE_GESTURE_DETECTED, false)
        }
    }

    fun autoScrollAtEdge(y: Float) {
        // Auto-scroll runs only while drag selecting in a selection mode, and never during a
        // programmatic scroll or a view-mode change.
        if (getProperty(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE ||
            getProperty(IS_SCROLL_SUPPRESSED) ||
            getProperty(FastScrollerEnabledKey)) return

        // The three resource values are read once each; 0 means not loaded.
        if (activeIndex == 0) activeIndex = resources.getDimensionPixelOffset(2131165969)
        if (autoScrollAmount == 0) autoScrollAmount = resources.getDimensionPixelOffset(2131165970)
        if (autoScrollSpeed == 0f) autoScrollSpeed = resources.getFloat(2131165968)

        // The edge zones use the current list's padding plus any negative insets.
        val listView = getMediaListView() ?: return
        val contentInsets = gridInsets[getProperty(currentViewMode).ordinal] ?: Insets.NONE
        val scrollEdgeTop = listView.paddingTop + Math.max(0, -contentInsets.top)
        val scrollEdgeBottom = listView.paddingBottom + Math.max(0, -contentInsets.bottom)
        val nowMs = SystemClock.elapsedRealtime()

        val scrollAmount: Int
        // The first step moves a fixed amount; later steps move speed × time since the last step,
        // for example 1.5 px/ms × 16 ms = 24 px.
        if (lastAutoScrollTime == 0L) {
            scrollAmount = autoScrollAmount
            lastAutoScrollTime = nowMs
        } else {
            scrollAmount = (autoScrollSpeed * (nowMs - lastAutoScrollTime)).toInt()
            lastAutoScrollTime = nowMs
        }

        when {
            // Within activeIndex px of the top edge the list scrolls up, and within that distance
            // of the bottom it scrolls down.
            y < (listView.top + scrollEdgeTop + activeIndex) -> {
                listView.scrollBy(0, -scrollAmount)
                // Once the list moved, drag selection no longer needs the minimum finger travel.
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
        // Overlay state is refreshed when the fragment resumes.
        if (cols.size == 0) return
        ScheduledRunnable.tryPostNow(deferredUpdate)
    }

    fun clearColumnVisibility() {
        columnVisibility.fill(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MediaActionDispatcher kind 8 runs for every list with the bundle.
        forEachMediaListView(MediaActionDispatcher(8, this, outState))
        // Only true values are written; a missing key reads back as false.
        if (isFilmstripAttached()) outState.putBoolean("is_filmstrip_attached", true)
        if (userScrolledMediaList) outState.putBoolean("is_user_scrolled_media_list_view", true)
    }

    fun scheduleTransitionCancel(delayMs: Long) {
        val loader = activeLoader ?: ScheduledRunnable(this, MediaGridRunnable(this, 10)).also { activeLoader = it }
        // A positive delay schedules the run; 0 or less runs it synchronously.
        if (delayMs > 0L) loader.schedule(delayMs) else loader.runImmediately()
    }

    fun updateMediaListTopOffset() {
        if (getProperty(FastScrollerEnabledKey)) return
        val listView = getMediaListView()
        // NaN when the first item is not laid out or the list is empty.
        var topOffset = Float.NaN
        if (listView != null) {
            val adapter = listView.adapter
            if ((adapter?.itemCount ?: 0) > 0) {
                val itemView = listView.findViewHolderForAdapterPosition(0)?.itemView
                if (itemView != null) {
                    val lp = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                    val topMargin = lp?.topMargin ?: 0
                    // How far the first item scrolled above the padding: paddingTop 100, item top
                    // 60, margin 8 give 48.
                    topOffset = (listView.paddingTop - itemView.top + topMargin).toFloat()
                }
            }
        }
        // Not updated during a view-mode change, because of the early return above.
        putPropertyValue(MEDIA_LIST_TOP_OFFSET, topOffset)
    }

    override fun onStart() {
        super.onStart()
        // Brings overlays and every list up to date when the fragment becomes visible.
        scheduleViewModeUpdate()
    }

    /**
     * Ends drag selection: anchor, last index, touch point, auto-scroll clock and saved original
     * states are all cleared.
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

    fun rollbackMediaTransition(mediaKey: MediaKey, callback: Function2<*, *, *>?): Boolean {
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
        // Copied because the transition view keeps updating currentBounds while it animates.
        val rect = Rect()
        rect.set(transitionView.currentBounds)
        return startMediaTransition(mediaKey, rect, callback)
    }

    final override fun onStop() {
        // A running view-mode change is committed without animation before the fragment stops.
        if (getProperty(FastScrollerEnabledKey)) {
            Log.println(Log.WARN, Logger.buildTag(logTag()), "onStop, complete changing view mode")
            completeViewModeChange(false)
        }
        deferredUpdate.cancel()
        // MediaGridFragmentCallback kind 3 runs for every list.
        forEachMediaListView(MediaListViewCallback(this, 3))
        super.onStop()
    }

    /**
     * Refreshes the grid's media lists; the back and filmstrip paths call it before detaching or
     * after a transition starts.
     */
    abstract fun onMediaListChanged()

    @JvmField
    var expandAnimator: ScheduledRunnable? = null
    /**
     * Kind 5; posted after scrolls and mode commits, and also exposed as scheduledLayoutUpdate.
     */
    val modeSwitchThrottle: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 5))
    /**
     * Kind 6, posted after snapping the list to its top.
     */
    val scrollAnimatorA: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 6))

    fun scrollSelectedIntoView(flags: Long): Boolean {
        verifyAccess()
        val currentMode = getPropertyValue(currentViewMode)
        val listView = mediaListViews[currentMode.ordinal]
        if (listView != null) {
            verifyAccess()
            listView.getLocationInWindow(listViewLocation)
            // The viewport top property, a window y under the toolbar.
            val renderOffsetY = getPropertyValue(isMediaListChanged)
            val insets = gridInsets[currentMode.ordinal]
            val top = insets?.top ?: 0
            val viewHolder = getFirstViewHolder(currentMode, listView)
            if (viewHolder != null) {
                // The first item's window top minus a positive inset.
                val itemTop = (listViewLocation[1] + viewHolder.itemView.top) - top
                // It scrolls when the first item sits below the viewport top, or on any
                // FLAG_SCROLL_SNAP request: list at 200 with item top 100 is 300, and a viewport
                // top of 240 scrolls by 60.
                if (itemTop > renderOffsetY || (flags and FLAG_SCROLL_SNAP) != 0L) {
                    listView.scrollBy(0, itemTop - renderOffsetY)
                    return true
                }
                // With the first item in place nothing scrolls, but the call still reports
                // success.
                return true
            } else {
                val adapter = listView.getAdapter()
                // When the first item is not laid out, only a snap request with items in the
                // adapter jumps to position 0.
                if ((adapter?.itemCount ?: 0) > 0 && (flags and FLAG_SCROLL_SNAP) != 0L) {
                    // The offset lines item 0 up under the viewport top.
                    val offset = (renderOffsetY - listViewLocation[1]) - listView.getPaddingTop()
                    val layoutManager = listView.getLayoutManager()
                    if (layoutManager is LinearLayoutManager) {
                        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, offset)
                        ScheduledRunnable.tryPostNow(scrollAnimatorA)
                        ScheduledRunnable.tryPostNow(gridUpdateJob)
                        return true
                    } else if (layoutManager is SpannedGridLayoutManager) {
                        (layoutManager as SpannedGridLayoutManager).scrollToPositionWithFraction(0, Float.NaN, offset)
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
        val group = view.requireViewById<ViewGroup>(containerViewId)
        // List setup is deferred until the container has a size.
        setupMediaListContainerWhenLaidOut(view, group, savedInstanceState)
        val transitionViewId = getMediaTransitionViewId()
        if (transitionViewId > 0) {
            mediaTransitionView = view.requireViewById<MediaTransitionView>(transitionViewId)
        }
        val detector = ScaleGestureDetector(requireContext(), MediaScaleGestureListener(0, this))
        // Quick scale (double-tap then drag) is disabled so it cannot start a view-mode pinch.
        detector.isQuickScaleEnabled = false
        scaleGestureDetector = detector
        gestureDetector = GestureDetector(requireContext(), MediaGestureListener(0, this))
    }

    fun completeChangingViewMode(animate: Boolean): Boolean {
        val enabledKey = FastScrollerEnabledKey
        if (!getPropertyValue(enabledKey)) {
            return false
        }
        // IS_DRAG_ENABLED is the NextViewMode property: the target of the change.
        val nextViewModeKey = IS_DRAG_ENABLED
        val viewMode = getPropertyValue(nextViewModeKey)
        if (viewMode == null) {
            u_2.log(this, 6, "completeChangingViewMode, no next view mode")
            return false
        } else {
            val vm = viewModel
            if (vm == null) {
                u_2.log(this, 6, "completeChangingViewMode, no view-model")
                return false
            } else {
                val currentMode = getPropertyValue(currentViewMode)
                val scrollAnimator = backAnimator

                // Animated end: the easing clock starts and the vsync frame task is posted;
                // applyViewModeTransition finishes the change later with animate false.
                if (animate && viewMode != currentMode) {
                    if (filmstripRequested) {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, animate back from " + viewMode + " to " + currentMode).toString())
                    } else {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, animate from " + currentMode + " to " + viewMode).toString())
                    }
                    // animationStartTime is 0 while a pinch drives the change, and from here on
                    // applyViewModeTransition eases toward 1.
                    animationStartTime = SystemClock.elapsedRealtime()
                    ScheduledRunnable.tryPostNow(scrollAnimator)
                    return true
                } else {
                    // Read before any state is cleared: it decides whether the change is committed
                    // or undone.
                    val isCancelling = filmstripRequested
                    val views = mediaListViews
                    if (!isCancelling) {
                        if (viewMode != currentMode) {
                            Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, from " + currentMode + " to " + viewMode).toString())
                        } else {
                            Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, to " + viewMode).toString())
                        }
                        // Commit: the old list is hidden (8 is GONE) and its cells stop loading,
                        // then the new one is shown at full size (0 is VISIBLE).
                        val view = views[currentMode.ordinal]
                        if (view != null) {
                            view.setVisibility(8)
                            val childCount = view.getChildCount()
                            for (i in 0 until childCount) {
                                val viewHolder = view.getChildViewHolder(view.getChildAt(i))
                                if (viewHolder != null) {
                                    val gridHolder = viewHolder as? MediaGridViewHolder
                                    if (gridHolder != null) {
                                        gridHolder.setActive(false)
                                    }
                                }
                            }
                            resetRecyclerViewState(view)
                        }
                        // Transforms left by the animation are removed.
                        val view2 = views[viewMode.ordinal]
                        if (view2 != null) {
                            view2.setAlpha(1.0f)
                            view2.setScaleX(1.0f)
                            view2.setScaleY(1.0f)
                            view2.setVisibility(0)
                            resetRecyclerViewState(view2)
                        }
                    } else {
                        // Undoing a change to the mode already current has nothing to return to.
                        if (viewMode == currentMode) {
                            Log.println(6, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, cancel changing to " + viewMode).toString())
                            // Throws when a cancelled change targets the current mode.
                            throw IllegalStateException("Cannot cancel initial view mode change.")
                        }
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), ("completeChangingViewMode, cancel changing from " + currentMode + " to " + viewMode).toString())
                        // Undo: the current list comes back at full size and the target list is
                        // hidden again.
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
                                val viewHolder = view4.getChildViewHolder(view4.getChildAt(j))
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
                    // Progress and the easing clock return to rest in both branches.
                    animationStartTime = 0L
                    cachedScale = 0f
                    scrollAnimator.cancel()
                    val wasCancelling = filmstripRequested
                    val gridUpdateJob = this.gridUpdateJob
                    // Only a commit writes the mode into the view model; bindProperty in
                    // bindViewModel carries it back into currentViewMode.
                    if (!wasCancelling) {
                        vm.setPropertyValue(MediaGridViewModel.viewModeKey, viewMode)
                        gridUpdateJob.cancel()
                        updateStickyHeader(currentMode)
                        updateStickyHeader(viewMode)
                    } else {
                        // An undo just clears the cancel mark.
                        filmstripRequested = false
                    }
                    // Target, flag and progress are cleared, which ends the change for every
                    // reader.
                    putPropertyValue(nextViewModeKey, null)
                    putPropertyValue(enabledKey, false)
                    // NaN progress means no change is running; updateStickyHeader reads it as 0.
                    putPropertyValue(VIEW_MODE_PROPERTY, Float.NaN)
                    updateMediaListTopOffset()
                    ScheduledRunnable.tryPostNow(modeSwitchThrottle)
                    ScheduledRunnable.tryPostNow(deferredUpdate)
                    gridUpdateJob.cancel()
                    updateStickyHeader(currentMode)
                    updateStickyHeader(viewMode)
                    return true
                }
            }
        }
    }

    fun scrollMediaListViewTo(viewMode: ViewMode2, mediaInfo: MediaInfo2, flags: Float): Boolean {
        val mediaList = columnRanges[viewMode.ordinal]
        if (mediaList != null) {
            val listView = mediaListViews[viewMode.ordinal]
            if (listView != null) {
                verifyAccess()
                val vm = viewModel
                if (vm == null) {
                    u_2.log(this, 6, "scrollMediaListViewTo, no view-model")
                    return false
                }
                var index: Int
                // Selectable modes hold the media itself.
                if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    index = mediaList.indexOf(mediaInfo)
                } else {
                    // Year modes hold headers, so the media's header is looked up instead.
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
                // Media not in the list is logged and reported as not scrolled.
                if (index < 0) {
                    val tag = TaskUtils.galleryTag(getLogTag())
                    val message = ("scrollMediaListViewTo, media " + mediaInfo.key + " is not presented in the list for view mode " + viewMode).toString()
                    Log.println(5, tag, message)
                    return false
                }
                // The float parameter named flags is the offset fraction; no flag bits are passed.
                return scrollMediaListView(viewMode, listView, index, flags, 0L)
            }
        }
        return false
    }

    fun scrollMediaListView(viewMode: ViewMode2, view: RecyclerView, index: Int, offsetY: Float, flags: Long): Boolean {
        verifyAccess()
        val suppressKey = IS_SCROLL_SUPPRESSED
        val cached = getPropertyValue(suppressKey)
        // An animated request raises IS_SCROLL_SUPPRESSED for the duration of the call.
        if ((flags and FLAG_SCROLL_ANIMATED) != 0L) {
            putPropertyValue(suppressKey, true)
        }
        var scrolled = false
        // Only a spanned layout manager can scroll to a position with a fraction.
        try {
            val layoutManager = view.getLayoutManager() as? SpannedGridLayoutManager
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithFraction(index, offsetY, 0)
                scrolled = true
            }
        } finally {
            // The suppressed flag is lowered only when it was false on entry, so a nested call
            // does not clear an outer one; finally restores it even if the scroll throws.
            if (!cached) {
                putPropertyValue(suppressKey, false)
            }
            // Scrolling the current list refreshes the thumb (kind 4 during a fast scroll,
            // otherwise kind 5) and the grid.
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

    fun completeFastMediaListViewScrolling() {
        val scrollingKey = fastScrollingState
        if (getPropertyValue(scrollingKey)) {
            u_2.log(this, 5, "completeFastMediaListViewScrolling")
            // Ends a fast scroll: drag and thumb states return to rest, and every flag it raised
            // is lowered.
            isDragging = false
            if (bottomSheetState == SortComparator.DRAGGING) {
                bottomSheetState = SortComparator.COLLAPSED
            }
            // -1 again marks that no fast scroll runs.
            fastScrollStartTime = -1L
            putPropertyValue(scrollingKey, false)
            putPropertyValue(IS_SCROLL_SUPPRESSED, false)
            putPropertyValue(fastScrollCancelState, false)
            val view = getMediaListViewFor(getPropertyValue(currentViewMode))
            // Cells switched off during the fast scroll are switched on again so they load
            // thumbnails.
            if (view != null) {
                var i = 0
                val childCount = view.getChildCount()
                while (i < childCount) {
                    val viewHolder = view.getChildViewHolder(view.getChildAt(i))
                    if (viewHolder != null) {
                        val gridHolder = viewHolder as? MediaGridViewHolder
                        // Only cells still off are touched.
                        if (gridHolder != null && !gridHolder.animated) {
                            gridHolder.animated = true
                        }
                    }
                    i++
                }
            }
            // The fling velocity returns to 0.
            resetFastScrollVelocity()
            // The data source paused during the fast scroll resumes.
            dataSource?.setPaused(false)
            // A collapsed thumb is both moved and kept shown, with animation.
            val bottomSheetCollapsed = bottomSheetState == SortComparator.COLLAPSED
            updateFastScroller(bottomSheetCollapsed, bottomSheetCollapsed)
            ScheduledRunnable.tryPostNow(deferredUpdate)
        }
    }

    override fun onMediaCopyingStarted() {
        viewModel?.exitSelectionMode()
        if (pendingViewMode == null) {
            pendingViewMode = ScheduledRunnable(this, MediaGridRunnable(this, 13))
        }
        // Debounced by 300 ms: only one run is pending at a time.
        pendingViewMode?.postIfAbsent(300L)
    }

    fun scheduleViewModeUpdate() {
        if (getPropertyValue(Fragment.startedProperty)) {
            deferredUpdate.postIfAbsent(33L)
        }
        // MediaGridFragmentCallback kind 5 runs for every list.
        forEachMediaListView(MediaGridFragmentCallback(this, 5))
    }

    fun updateFilmstripSelection() {
        if (view != null) {
            val filmstripFragment = filmstripFragment
            if (filmstripFragment != null) {
                val mediaInfo = filmstripFragment.getPropertyValue(FilmstripFragment.currentMediaInfo)
                if (mediaInfo != null) {
                    // The grid scrolls to the filmstrip's current media in every selectable mode.
                    setSelectedMediaKey(this, mediaInfo.key)
                }
            }
        }
    }

    fun destroyMediaListViews() {
        verifyAccess()
        for (mode in ViewMode2.entries) {
            val index = mode.ordinal
            // Every per-mode slot is reset, even for modes whose list never existed.
            columnVisibility[index] = false
            gridSizes[index] = null
            val view = mediaListViews[index]
            if (view != null) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), ("destroyMediaListViews, view mode: " + mode).toString())
                // The adapter and pool are released before the view leaves the container.
                releaseRecyclerView(mode, view)
                mediaListContainer?.removeView(view)
                mediaListViews[index] = null
            }
            mediaListViews[index] = null
            columnRanges[index] = null
            columnSelections[index]?.close()
            columnSelections[index] = null
            // The cached grid height reads 0 until measured again.
            cachedGridHeights[index] = 0
        }
    }

    /**
     * Spacing between cells: one resource for ordinals 0, 1, 2, 4 and 5, another for 3, 6 and 7,
     * and none in the year grid; any other ordinal throws IllegalStateHandler.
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
        if (filmstripFragment == null) return
        u_2.log(this, 3, "detachFromFilmstrip")
        val fragment = filmstripFragment
        // Cleared before the cleanup, so a re-entrant call during it returns early.
        filmstripFragment = null
        resetRendererCache(fragment!!)
        cancelPendingTasks()
    }

    /**
     * Modes without a list view are skipped.
     */
    fun forEachMediaListView(action: (ViewMode2, RecyclerView) -> Any?) {
        verifyAccess()
        for (mode in ViewMode2.entries) {
            val view = mediaListViews[mode.ordinal] ?: continue
            action.invoke(mode, view)
        }
    }

    fun setMediaListPadding(viewMode: ViewMode2, left: Int, top: Int, right: Int, bottom: Int) {
        verifyAccess()
        val listView = mediaListViews[viewMode.ordinal]
        if (listView != null) {
            val old = listView.getPaddingTop()
            listView.setPadding(left, top, right, bottom)
            // The list scrolls by the change of top padding: a top going from 100 to 140 scrolls
            // by −40.
            listView.scrollBy(0, old - top)
            val currentMode = getPropertyValue(currentViewMode)
            if (viewMode == currentMode) {
                updateMediaListPadding(viewMode, listView)
            }
        }
    }

    override fun onMediaDeletionStarted() {
        if (resumeAnimator == null) {
            resumeAnimator = ScheduledRunnable(this, MediaGridRunnable(this, 1))
        }
        resumeAnimator?.postIfAbsent(300L)
    }

    /**
     * Each screen supplies the filmstrip it opens.
     */
    abstract fun createFilmstripFragment(): FilmstripFragment

    // Fields.
    var mediaGridLoader: ScheduledRunnable? = null

    /**
     * Set from the provider bindViewModel chooses; startMediaTransitionFrom reads its cache.
     */
    var thumbnailFactory: ThumbnailFactory? = null

    // Change view mode.
    fun startChangingViewMode(
        viewMode: ViewMode2,
        animate: Boolean,
        pivotX: Float,
        pivotY: Float,
    ): Boolean {
        // Check state.
        if (getProperty(FastScrollerEnabledKey)) {
            // A change already running is refused.
            Log.w(logTag, "startChangingViewMode, changing view mode")
            return false
        }
        val viewModel = viewModel
        if (viewModel == null) {
            Log.e(logTag, "startChangingViewMode, no view-model")
            return false
        }

        // Check current media list view.
        val currentViewMode = getProperty(currentViewMode)
        // The list currently shown; null before the first change.
        val currentMediaListView = mediaListViews[currentViewMode.ordinal]
        // Switching to the mode already shown is a no-op success.
        if (currentViewMode == viewMode && currentMediaListView != null)
            return true

        // Exit media selection if needed.
        if (getProperty(selectionMode) != SelectionMode.NONE && !MediaGridViewModel.isSelectableViewMode(viewMode)) {
            // Non-selectable modes cannot show a media selection, so it ends first.
            Log.w(logTag, "startChangingViewMode, exit media selection mode")
            viewModel.exitSelectionMode()
        }

        // Cancel related works.
        toggleFilmstrip(false)
        // Any fast scroll is finished before the lists move.
        completeFastMediaListViewScrolling()
        deferredUpdate.cancel()

        // Log state.
        if (currentViewMode != viewMode)
            Log.w(logTag, "startChangingViewMode, from $currentViewMode to $viewMode")
        else
            Log.w(logTag, "startChangingViewMode, to $viewMode")
        // Target mode, zero progress and the changing flag are set before anything moves, so
        // readers see a consistent change state.
        putPropertyValue(TARGET_VIEW_MODE, viewMode)
        putPropertyValue(VIEW_MODE_PROPERTY, 0.0f)
        putPropertyValue(FastScrollerEnabledKey, true)

        // Cancel drag.
        cancelDispatchingTouchEvent()

        // Check target media list view.
        verifyAccess()
        val viewModeIndex = viewMode.ordinal
        // The target list is created on first use and then kept.
        val targetMediaListView = mediaListViews[viewModeIndex] ?: run {
            // Get container of media lists.
            val listsContainer = mediaListContainer
                ?: throw IllegalStateException("Container of media lists is not ready yet.")
            Log.w(logTag, "setupMediaListView, view mode: $viewMode")

            // Create and initialize list view.
            val mediaList = requireViewModel().getDisplayMediaList(viewMode)
            // Matches the container's size.
            val listView = RecyclerView(requireContext(), null)
            listView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // The list and its data are stored before setup, which reads them.
            columnRanges[viewModeIndex] = mediaList
            mediaListViews[viewModeIndex] = listView
            setupMediaListView(viewMode, mediaList, listView)

            // Add list view.
            listsContainer.addView(listView)
            // Overlays are brought to the front again so the new list stays beneath them.
            filmstripContainer?.bringToFront()
            emptyAreaView?.bringToFront()
            overlayRootView?.bringToFront()

            // Track changes of media list.
            val selections = CloseableCollection()
            // The list's changes reach GalleryLambda kind 2; the listener is kept in
            // columnSelections so it can be removed.
            selections.track(mediaList.addChangeListener(ChangeAwareList.CHANGED_KEY, GalleryLambda(this, viewMode, mediaList, 2)))
            columnSelections[viewModeIndex] = selections
            // Scale and pivot of the new mode start at rest.
            columnScales[viewModeIndex] = 0.0f
            columnPivots[viewModeIndex] = 0.0f

            // Return list view.
            listView
        }

        // Check whether the lists start with media item keys.
        val startsWithMediaItemKey = if (currentMediaListView != null) {
            // True only when both the target's data and the current list's first holder start with
            // a cover key.
            if (columnRanges[viewMode.ordinal]?.firstOrNull() is MediaItemKey)
                (currentMediaListView.findViewHolderForAdapterPosition(0) as? BindingHolder)?.element is MediaItemKey
            else
                false
        }
        else
            false

        // Use top padding as vertical pivot.
        var scalingPivotY = pivotY
        // With a cover on top, scaling pivots on the top padding so the cover stays in place.
        if (startsWithMediaItemKey)
            scalingPivotY = currentMediaListView?.paddingTop?.toFloat() ?: 0.0f

        // Check animation.
        if (animate) {
            // Get view holder that is nearest to pivot.
            var pivotHolder: BindingHolder? = null
            // The pivot holder is searched for only with a finite pivot.
            if (currentMediaListView != null
                && !pivotX.isInfinite() && !pivotX.isNaN()
                && !scalingPivotY.isInfinite() && !scalingPivotY.isNaN()) {
                // In selectable modes a leading cover wins; otherwise the media cell nearest to
                // the pivot.
                if (MediaGridViewModel.isSelectableViewMode(currentViewMode)) {
                    // Use first item.
                    if (startsWithMediaItemKey)
                        pivotHolder = currentMediaListView.findViewHolderForAdapterPosition(0) as? BindingHolder

                    // Find media that is closest to the pivot.
                    if (pivotHolder == null) {
                        // NaN marks that no distance has been measured yet.
                        var pivotDistance = Double.NaN
                        for (i in 0 until currentMediaListView.childCount) {
                            // Get view holder.
                            val viewHolder = currentMediaListView.getChildViewHolder(currentMediaListView.getChildAt(i)) as? BindingHolder
                                ?: continue

                            // Check type.
                            val target = viewHolder.element
                            if (target is MediaInfo2 || target is MediaItemKey) {
                                // Check distance to pivot.
                                val targetView = viewHolder.itemView
                                // Straight-line distance from the cell's centre to the pivot.
                                val distance = Math.hypot((targetView.centerX - pivotX).toDouble(), (targetView.centerY - scalingPivotY).toDouble())
                                if (pivotDistance.isNaN() || distance < pivotDistance) {
                                    pivotDistance = distance
                                    pivotHolder = viewHolder
                                }
                            }
                        }
                    }
                } else if (currentViewMode in MediaGridViewModel.yearViewModes) {
                    // Find view holder that is closest to the pivot.
                    var pivotDistance = Double.NaN
                    // In year modes any cell can be the pivot.
                    for (i in 0 until currentMediaListView.childCount) {
                        // Get view holder.
                        val viewHolder = currentMediaListView.getChildViewHolder(currentMediaListView.getChildAt(i)) as? BindingHolder
                            ?: continue

                        // Check distance to pivot.
                        val targetView = viewHolder.itemView
                        val distance = Math.hypot((targetView.centerX - pivotX).toDouble(), (targetView.centerY - scalingPivotY).toDouble())
                        if (pivotDistance.isNaN() || distance < pivotDistance) {
                            pivotDistance = distance
                            pivotHolder = viewHolder
                        }
                    }
                }
            }

            // Use media at center of current list if there is no media at pivot.
            var pivotMedia: Any? = pivotHolder?.element
            // With no cell at the pivot, the one nearest the vertical centre of the visible range
            // is used.
            if (pivotMedia == null && currentMediaListView != null) {
                pivotMedia = if (this.viewModel == null) {
                    Log.e(logTag, "getCenterVisibleMediaOrNull, no view-model")
                    null
                } else {
                    // Get selection range.
                    val ranges = getSelectionRange(viewMode, currentMediaListView)
                    // getSelectionRange gives −1..−1 when no visible holder is found, which skips
                    // the search.
                    val selectionStartIndex = ranges.first
                    val selectionEndIndex = ranges.last
                    if (selectionStartIndex >= 0) {
                        // The padded height of the list.
                        val listHeight = currentMediaListView.height -
                                currentMediaListView.paddingTop -
                                currentMediaListView.paddingBottom
                        // Centre y: paddingTop 100 and height 1720 give 100 + 860 = 960.
                        val viewCenterY =
                            currentMediaListView.paddingTop + listHeight.shr(1)
                        if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                            // Find media that is closest to the view center.
                            var closestMedia: MediaInfo2? = null
                            var closestMediaDistance = Int.MAX_VALUE
                            // Only the vertical distance to the centre is compared.
                            for (i in selectionStartIndex..selectionEndIndex) {
                                // Get view holder.
                                val viewHolder = currentMediaListView.findViewHolderForAdapterPosition(i) as? BindingHolder
                                    ?: continue

                                // Get media.
                                val media = viewHolder.element as? MediaInfo2
                                    ?: continue

                                // Check y-distance.
                                val top = viewHolder.itemView.top
                                // shr 1 halves the sum.
                                val center = (viewHolder.itemView.bottom + top).shr(1)
                                val distance =
                                    kotlin.math.abs(viewCenterY - center)
                                if (closestMedia == null || distance < closestMediaDistance) {
                                    closestMedia = media
                                    closestMediaDistance = distance
                                }
                            }
                            // Null when no media cell is visible.
                            closestMedia
                        } else if (viewMode in MediaGridViewModel.yearViewModes) {
                            // Find view state that is closest to the view center.
                            var closestViewState: ViewState? = null
                            var closestViewStateDistance = Int.MAX_VALUE
                            for (i in selectionStartIndex..selectionEndIndex) {
                                // Get view holder.
                                val viewHolder = currentMediaListView.findViewHolderForAdapterPosition(i) as? BindingHolder
                                    ?: continue

                                // Get view state.
                                val viewState = viewHolder.element as? ViewState
                                    ?: continue

                                // Check y-distance.
                                val top = viewHolder.itemView.top
                                val center = (viewHolder.itemView.bottom + top).shr(1)
                                val distance =
                                    kotlin.math.abs(viewCenterY - center)
                                if (closestViewState == null || distance < closestViewStateDistance) {
                                    closestViewState = viewState
                                    closestViewStateDistance = distance
                                }
                            }
                            // For a year cell, its selected item stands for the media.
                            closestViewState?.selectedItem
                        }
                        else
                            null
                    }
                    else
                        null
                }
            }

            // Check media.
            if (pivotMedia is MediaItemKey) {
                // Scroll view to pivot.
                val offset = if (currentMediaListView != null) {
                    // The fraction keeps the cover at its relative place: top equal to the padding
                    // gives 0.
                    val pivotView = pivotHolder!!.itemView
                    (pivotView.top - currentMediaListView.paddingTop).toFloat() /
                            (currentMediaListView.height -
                                    currentMediaListView.paddingTop -
                                    currentMediaListView.paddingBottom -
                                    pivotView.height)
                }
                else
                    0.0f
                // The target list jumps to the cover with that fraction.
                val listView = mediaListViews[viewMode.ordinal]
                if (listView != null)
                    scrollMediaListView(viewMode, listView, 0, offset, 0)
            }
            else if (pivotMedia is MediaInfo2) {
                // Get scrolling pivot.
                val offset = if (currentMediaListView != null)
                    (scalingPivotY - currentMediaListView.paddingTop) /
                            (currentMediaListView.height -
                                    currentMediaListView.paddingTop -
                                    currentMediaListView.paddingBottom)
                else
                    0.5f

                // Scroll view to center fill of media.
                scrollMediaListViewTo(viewMode, pivotMedia, offset)
            }
            else if (pivotMedia is ViewState) {
                // For a media or view state, the fraction is the pivot's place in the padded
                // height: pivot 960, padding 160 top and bottom, height 1920 give 800 / 1600 =
                // 0.5.
                val offset = if (currentMediaListView != null)
                    (scalingPivotY - currentMediaListView.paddingTop) /
                            (currentMediaListView.height -
                                    currentMediaListView.paddingTop -
                                    currentMediaListView.paddingBottom)
                else
                    0.5f

                scrollMediaListViewTo(viewMode, pivotMedia.focusItem, offset)
            }
        }

        // Initialize views.
        currentMediaListView?.run {
            // Both lists scale around the finger, so the pivot cells stay under it.
            alpha = 1.0f
            this.pivotX = pivotX
            this.pivotY = scalingPivotY
        }
        targetMediaListView.run {
            // The incoming list starts hidden and on top, and updateViewModeTransition fades it
            // in.
            alpha = 0.0f
            this.pivotX = pivotX
            this.pivotY = scalingPivotY
            // The list is made visible before the first frame so it can be laid out.
            this.visibility = View.VISIBLE

            // Move to first view.
            bringToFront()
        }
        // Overlays are raised again after bringToFront on the list.
        filmstripContainer?.bringToFront()
        emptyAreaView?.bringToFront()
        overlayRootView?.bringToFront()

        // Check selection mode.
        if (!MediaGridViewModel.isSelectableViewMode(currentViewMode) || !MediaGridViewModel.isSelectableViewMode(viewMode)) {
            // Scale based on order of view modes.
            if (viewMode > currentViewMode) {
                // Unless both modes are selectable grids, the incoming list starts scaled: 1.33
                // toward a later mode and 0.75 toward an earlier one.
                targetMediaListView.scaleX = 1.33f
                targetMediaListView.scaleY = 1.33f
            }
            else {
                targetMediaListView.scaleX = 0.75f
                targetMediaListView.scaleY = 0.75f
            }
        }

        // Reset binding holders.
        for (i in 0 until targetMediaListView.childCount) {
            // Get view holder.
            val viewHolder = targetMediaListView.getChildViewHolder(targetMediaListView.getChildAt(i))
                ?: continue

            // Check type.
            when (viewHolder) {
                // Bitmap view holder.
                is MediaGridViewHolder -> {
                    // Update state.
                    viewHolder.thumbnailView.cancelFade()
                    // Fades are cancelled so cells appear fully at once.
                    for (view in viewHolder.stackThumbnails)
                            if (view != null)
                                view.cancelFade()
                    // Cells of the incoming list start loading again.
                    viewHolder.setActive(true)
                }

                // Recycler view holder.
                is ScreenThumbnailHolder -> {
                    // Cover cells also skip their fade.
                    viewHolder.thumbnailView.cancelFade()
                }

                // View container.
                is ViewItemHolder -> {
                    // A pending load of a view-state cell is dropped.
                    viewHolder.pendingLoad?.cancel()
                    viewHolder.pendingLoad = null
                }
            }
        }

        // Construct grid.
        gridUpdateJob.tryPostNow()
        // The change is set up; completion or pinch frames do the rest.
        return true
    }

    // Get first view holder.
    fun getFirstViewHolder(
        viewMode: ViewMode2,
        listView: RecyclerView
    ) : RecyclerView.ViewHolder? {
        verifyAccess()

        // Get first view holder.
        var viewHolder = listView.findViewHolderForAdapterPosition(0)
        // Null unless adapter position 0 is laid out.
        return if (viewHolder == null || !RecyclerView.ViewHolder::class.java.isInstance(viewHolder))
            null
        else
            viewHolder
    }

    // Start media transition from given bounds.
    fun startMediaTransitionFrom(mediaKey: MediaKey, sourceBounds: Rect, callback: Function2<*, *, *>?) : Boolean {
        // Runs a transition from the filmstrip's bounds back into the cell of the current mode.
        verifyAccess()

        // Check bounds.
        if (sourceBounds.isEmpty) {
            // An empty source rect refuses the transition.
            Log.w(logTag, "startMediaTransitionFrom, empty source bounds")
            return false
        }

        // Check state.
        val transitionView = mediaTransitionView
        // The screen's layout may lack a transition view; then there is no animation.
        if (transitionView == null) {
            Log.w(logTag, "startMediaTransitionFrom, media transition view is not presented")
            return false
        }
        val viewModel = viewModel
        if (viewModel == null) {
            Log.e(logTag, "startMediaTransitionFrom, view-model is not bound yet")
            return false
        }
        val currentViewMode = getProperty(currentViewMode)
        // Only selectable modes have media cells to land in.
        if (!MediaGridViewModel.isSelectableViewMode(currentViewMode)) {
            Log.w(logTag, "startMediaTransitionFrom, cannot start media transitioning in view mode $currentViewMode")
            return false
        }

        // Get target view.
        val targetMedia = this.viewModel?.findMedia(mediaKey)
        // The target cell is found by key in the current mode's bound holders.
        val targetView = (if (targetMedia == null)
            null
        else
            findHolder(currentViewMode, KeyEqualityPredicate(targetMedia, 3), MediaGridViewHolder::class.java)) as MediaGridViewHolder?
        if (targetView == null) {
            Log.w(logTag, "startMediaTransitionFrom, cannot find view holder of media $mediaKey in view mode $currentViewMode")
            return false
        }

        // Get target bounds.
        val targetBounds = targetView.getThumbnailBounds()
        // An empty cell bounds means the cell is not laid out.
        if (targetBounds.isEmpty) {
            Log.w(logTag, "startMediaTransitionFrom, empty media bounds")
            return false
        }

        // Get or create source drawable.
        val sourceDrawable: Drawable = (ThumbnailManagerExtensions.getCachedThumbnail(mediaSetState, mediaKey, ThumbnailManager.FLAGS_MEMORY_ONLY)
            ?: run {
                // Drawable sources in order: the manager's memory cache, the large grid-cell
                // cache, then the cell's current image.
                viewModel.findMedia(mediaKey)?.let {
                    ThumbnailLoader.getCachedThumbnail(thumbnailFactory, it, ThumbnailSize.LARGE_GRID_CELL_OUTER, 1L, 4)
                }
            }
            ?: targetView.thumbnailView.thumbnail)?.let {
            // Create according to thumbnail.
            RoundedDrawable(
                BitmapUtil.toBitmap(it, 3),
                it.width.toFloat(), it.height.toFloat(),
                0f, 0f,
                targetView.cornerRadius, 0f, 88
            )
        } ?: run {
            // Warning.
            Log.w(logTag, "startMediaTransitionFrom, cannot get thumbnail of media $mediaKey")

            // Create placeholder drawable.
            val filmstripFragment = filmstripFragment
            // With no thumbnail, a colour placeholder is used; while IS_TRANSITIONING is set with
            // a filmstrip attached, it blends from the filmstrip's colour to the grid's colour.
            if (getProperty(IS_TRANSITIONING) && filmstripFragment != null) {
                val filmstripContext = filmstripFragment.context
                ColorInterpolationDrawable(filmstripContext?.resources?.getColor(R.color.no_thumbnail_gradient_start, filmstripContext.theme) ?: Color.GRAY,
                    context?.getColor(R.color.no_thumbnail_gradient_end) ?: Color.GRAY)
            }
            else
                ColorDrawable(context?.getColor(R.color.no_thumbnail_gradient_end) ?: Color.GRAY)
        }

        // Start thumbnail transition.
        Log.d(logTag, "startMediaTransitionFrom, start transitioning of media $mediaKey")
        // A pending transition end is cancelled so it does not hide the new animation.
        activeLoader?.cancel()
        deferredUpdate.cancel()
        // Stored before starting so binds keep this cell hidden.
        transitionMediaKey = mediaKey
        transitionView.visibility = View.VISIBLE
        // From the filmstrip's bounds to the cell's thumbnail bounds, with the enter-duration
        // integer resource and DECELERATE_INTERPOLATOR.
        transitionView.startTransition(
            sourceDrawable,
            0f,
            sourceBounds,
            0f,
            targetBounds,
            resources.getInteger(R.integer.media_list_item_enter_duration).toLong(),
            decelerateInterpolator,
            MediaTransitionCallback(this, callback, mediaKey, 0),
        )
        // Hook for the screens, before the cell is hidden.
        onMediaTransitionStarted()
        // The cell stays hidden until the transition ends.
        targetView.itemView.alpha = 0f
        return true
    }

    // Called after the movement of media.
    override fun onMediaMovingCompleted() {
        // A pending reload is cancelled once moving completes.
        mediaGridLoader?.cancel()
        super.onMediaMovingCompleted()
    }

    /**
     * Null when the current mode's list was never created.
     */
    fun getCurrentMediaList(): ChangeAwareList<Any?>? = columnRanges[getProperty(currentViewMode).ordinal]

    // Drag selection of media, placement of the fast scroller thumb, grid padding and the selection range lookup.
    // Members of this class used here and declared elsewhere:
    // fun findSelectionHolders(viewMode: ViewMode2, mediaListView: RecyclerView, firstHolderRef: MutableRef, lastHolderRef: MutableRef): Boolean
    // fun toggleFilmstrip(show: Boolean)
    // fun calculateEndingViewportLineCount(viewMode: ViewMode2): Float
    // fun calculateStartingViewportLineCount(viewMode: ViewMode2): Float

    var listState: Int = 0
    /**
     * Kind 12, scheduled 300 ms after moving starts.
     */
    var mediaGridUpdater: ScheduledRunnable? = null
    /**
     * Decides whether handleDragSelect selects or unselects the dragged range.
     */
    var selectOnDrag: Boolean = false
    /**
     * Holds the minimum drag distance that handleDragSelect reads; 0 means not loaded yet.
     */
    var columnCount: Int = 0
    var scaleFactor: Float = 0f
    var containerView: ViewGroup? = null
    var scaleStartSpan: Float = 0f
    var selectionUpdater: ScheduledRunnable? = null
    var scrollStateUpdater: ScheduledRunnable? = null
    var insetsUpdater: ScheduledRunnable? = null
    var viewModeUpdater: ScheduledRunnable? = null
    var isScaling: Boolean = false
    lateinit var layoutUpdater: ScheduledRunnable
    val spanCounts: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)
    val lastHolderRef: MutableRef<RecyclerView.ViewHolder?> = MutableRef(null)
    /**
     * Kind 6; it repeats the animated thumb step every 33 ms until the thumb arrives.
     */
    val thumbScrollUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 6))

    /**
     * Grows or shrinks the drag selection from the anchor cell to the item under the finger, and
     * gives items that leave the range their original selection back.
     */
    fun handleDragSelect(x: Float, y: Float): Boolean {
        // Only in a selection mode and not during a programmatic scroll.
        if(this.property(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE
            && !(this.property(MediaGridFragment.IS_SCROLL_SUPPRESSED) as Boolean)) {
            // The minimum drag distance resource is read once.
            if(this.columnCount == 0)
                this.columnCount = this.resources.getDimensionPixelSize(R.dimen.sal_min_drag_delta)

            // Before auto-scroll starts, the finger must move at least that distance from
            // ACTION_DOWN: with 24 px, a 10 px move does nothing.
            if(this.alwaysDragSelect || !(Math.hypot((this.lastTouchX - x).toDouble(), (this.lastTouchY - y).toDouble()) < this.columnCount)) {
                val viewModel: SelectableMediaListViewModel? = this.viewModel
                if(viewModel != null) {
                    val mediaGridListView: RecyclerView? = this.getMediaListView()
                    if(mediaGridListView != null) {
                        val layoutManager: RecyclerView.LayoutManager? = mediaGridListView.getLayoutManager()
                        var layoutManager2 = layoutManager as? SpannedGridLayoutManager
                        if(layoutManager2 != null) {
                            val apt: RecyclerView.Adapter<*>? = mediaGridListView.getAdapter()
                            if(apt != null) {
                                // The anchor cell from ACTION_DOWN.
                                val oldSelectedIndex: Int = this.activeTouchId
                                var mediaIndex: Int = RecyclerView.NO_POSITION
                                // The cell directly under the finger, if it is a media cell.
                                val touchedView: View? = mediaGridListView.findChildViewUnder(x, y)
                                if (touchedView != null) {
                                    var child: View? = mediaGridListView.findContainingItemView(touchedView)
                                    var holder: RecyclerView.ViewHolder? = null
                                    if (child != null) {
                                        holder = mediaGridListView.getChildViewHolder(child)
                                    }

                                    // Only media cells count as targets.
                                    if (holder != null && holder is MediaGridViewHolder) {
                                        mediaIndex = holder.absoluteAdapterPosition
                                    }
                                }

                                // Set when part of the range has to be restored.
                                var rangeModified = false
                                // The touch is not on an item: look for the nearest item in the visible rows
                                if(mediaIndex == -1) {
                                    // Scratch pair of the first and last visible rows, allocated
                                    // once.
                                    var columnWidths = this.visibleRowRange
                                    if (columnWidths == null) {
                                        columnWidths = FloatArray(2)
                                        this.visibleRowRange = columnWidths
                                    }

                                    // Without a visible row range, no fallback target is searched.
                                    if (layoutManager2.findVisibleRowRange(columnWidths)) {
                                        // Scratch positions of one row, allocated with the span
                                        // count the first time.
                                        var rowPositions = this.columnOffsets
                                        val spanCount: Int = layoutManager2.spanCount
                                        if (rowPositions == null) {
                                            rowPositions = IntArray(spanCount)
                                            this.columnOffsets = rowPositions
                                        }

                                        // Rows are scanned from the first to the last visible one.
                                        val rowCount: Int = layoutManager2.getRowCount()
                                        var rowIndex: Int = columnWidths[0].toInt()
                                        val lastRow: Int = columnWidths[1].toInt()
                                        if (rowIndex <= lastRow) {
                                            rows@ do {
                                                // A row without positions is skipped.
                                                if (layoutManager2.getRowPositions(rowPositions, rowIndex)) {
                                                    // Moving down: each row is scanned right to left for
                                                    // a cell whose height covers y and that lies left of
                                                    // the finger; in the last row, a cell above and left
                                                    // of the finger also matches.
                                                    if (y > this.lastTouchY) {
                                                        var column: Int = rowPositions.size - 1
                                                        if (-1 < column) {
                                                            do {
                                                                val dex: Int = rowPositions[column]
                                                                if (dex != -1) {
                                                                    val holderForColumn: RecyclerView.ViewHolder? = mediaGridListView.findViewHolderForAdapterPosition(dex)
                                                                    if (holderForColumn != null) {
                                                                        val itemView: View = holderForColumn.itemView
                                                                        // The first cell found this way ends the search of
                                                                        // all rows.
                                                                        if ((itemView.getTop() <= y && y <= itemView.getBottom() && itemView.getRight() < x)
                                                                            || (rowIndex == rowCount - 1
                                                                                    && itemView.getBottom() <= y
                                                                                    && itemView.getRight() < x)
                                                                        ) {
                                                                            mediaIndex = dex
                                                                        }
                                                                    }

                                                                    if (mediaIndex != -1) {
                                                                        break@rows
                                                                    }
                                                                }

                                                                if (column == 0) {
                                                                    break
                                                                }

                                                                --column
                                                            } while (true)
                                                        }
                                                    } else if (y < this.lastTouchY) {
                                                        // Moving up: a cell left of the finger at that y
                                                        // makes the following rows the search area.
                                                        var column: Int = rowPositions.size - 1
                                                        if (-1 < column) {
                                                            do {
                                                                val position: Int = rowPositions[column]
                                                                if (position != -1) {
                                                                    val holderForColumn: RecyclerView.ViewHolder? = mediaGridListView.findViewHolderForAdapterPosition(position)
                                                                    if (holderForColumn != null) {
                                                                        val itemView: View = holderForColumn.itemView
                                                                        // The cell covers y and lies left of the finger.
                                                                        if (itemView.getTop() <= y && y <= itemView.getBottom() && itemView.getRight() < x) {
                                                                            // A row buffer is allocated for each match.
                                                                            val nextRowPositions: IntArray = IntArray(spanCount)
                                                                            var nextRow: Int = rowIndex + 1

                                                                            do {
                                                                                if (nextRow >= layoutManager2.getRowCount()) {
                                                                                    break
                                                                                }

                                                                                if (layoutManager2.getRowPositions(nextRowPositions, nextRow)) {
                                                                                    // Each following row is scanned right to left,
                                                                                    // stopping at the first cell that is not a media
                                                                                    // cell (view type 0); the last media cell met, the
                                                                                    // leftmost of that run, becomes the target.
                                                                                    for(nextColumn in spanCount - 1 downTo 0) {
                                                                                        val nextPosition = nextRowPositions[nextColumn]
                                                                                        if (nextPosition != RecyclerView.NO_POSITION) {
                                                                                            // A non-media cell stops the row.
                                                                                            if (apt.getItemViewType(nextPosition) != 0) {
                                                                                                break
                                                                                            }

                                                                                            // Earlier cells of the run are overwritten by the
                                                                                            // next one to the left.
                                                                                            mediaIndex = nextPosition
                                                                                        }
                                                                                    }

                                                                                    // A target past the anchor is dropped, so moving up
                                                                                    // never lands beyond it.
                                                                                    if (mediaIndex > oldSelectedIndex) {
                                                                                        mediaIndex = RecyclerView.NO_POSITION
                                                                                        break
                                                                                    }

                                                                                    if (mediaIndex != -1) {
                                                                                        break
                                                                                    }

                                                                                    ++nextRow
                                                                                }
                                                                            } while (true)
                                                                        }
                                                                    }

                                                                    if (mediaIndex != -1) {
                                                                        break@rows
                                                                    }
                                                                }

                                                                if (column == 0) {
                                                                    break
                                                                }

                                                                --column
                                                            } while (true)
                                                        }
                                                    }
                                                }

                                                // The scan ends with the last visible row.
                                                if (rowIndex == lastRow) {
                                                    break
                                                }

                                                ++rowIndex
                                            } while (true)
                                        }
                                    }
                                }

                                // The new range runs between the anchor and the target, in either
                                // order.
                                if(mediaIndex != -1) {
                                    var rangeStart: Int
                                    var rangeEnd: Int
                                    // Example: anchor 10 and target 7 give the range 7–10.
                                    if(oldSelectedIndex > mediaIndex) {
                                        rangeStart = mediaIndex
                                        rangeEnd = oldSelectedIndex
                                    } else {
                                        rangeStart = oldSelectedIndex
                                        rangeEnd = mediaIndex
                                    }

                                    // Original states are recorded once per gesture, the first
                                    // time the drag reaches an item: selected keys go to
                                    // dismissedMediaKeys and unselected ones to
                                    // pendingDeselectKeys.
                                    val dismissList: MutableSet<Any?> = this.pendingDeselectKeys
                                    val mediaKeyMap: MutableSet<Any?> = this.dismissedMediaKeys
                                    if (rangeStart <= rangeEnd) {
                                        do {
                                            val mgHolder: RecyclerView.ViewHolder? = mediaGridListView.findViewHolderForAdapterPosition(rangeStart)
                                            if (mgHolder != null && mgHolder is MediaGridViewHolder) {
                                                val mediaInfo: MediaInfo2? = mgHolder.element as MediaInfo2?
                                                if (mediaInfo != null) {
                                                    // An item already recorded keeps its first recorded
                                                    // state.
                                                    if (!mediaKeyMap.contains(mediaInfo.getKey())) {
                                                        if (!dismissList.contains(mediaInfo.getKey())) {
                                                            if (viewModel.isSelected(mediaInfo.getKey())) {
                                                                mediaKeyMap.add(mediaInfo.getKey())
                                                            } else {
                                                                dismissList.add(mediaInfo.getKey())
                                                            }
                                                        }
                                                    }

                                                    // Every item in the range then takes the drag's
                                                    // action.
                                                    if (this.selectOnDrag) {
                                                        viewModel.select(mediaInfo.getKey())
                                                    } else {
                                                        viewModel.unselect(mediaInfo.getKey())
                                                    }
                                                }
                                            }

                                            if (rangeStart == rangeEnd) {
                                                break
                                            }

                                            rangeStart++
                                        } while (true)
                                    }
                                    // Items that left the dragged range get their original selection back
                                    val lastIndex: Int = this.lastSelectedIndex
                                    // When the previous end lay beyond the new range, the items
                                    // between them left it and are restored.
                                    if (lastIndex != -1) {
                                        // Same side, moving back toward the anchor.
                                        if (lastIndex + 1 <= mediaIndex && mediaIndex < oldSelectedIndex) {
                                            rangeStart = lastIndex
                                            rangeEnd = mediaIndex - 1
                                            rangeModified = true
                                        } else if (oldSelectedIndex + 1 <= mediaIndex && mediaIndex < lastIndex) {
                                            // Example: anchor 10, previous end 15, now 12 restores
                                            // 13–15.
                                            rangeStart = mediaIndex + 1
                                            rangeEnd = lastIndex
                                            rangeModified = true
                                        } else if (lastIndex + 1 <= oldSelectedIndex && oldSelectedIndex < mediaIndex) {
                                            // The range grew past the anchor to the other side:
                                            // the old side up to the anchor is restored.
                                            rangeStart = lastIndex
                                            rangeEnd = oldSelectedIndex - 1
                                            rangeModified = true
                                        } else if (mediaIndex + 1 <= oldSelectedIndex && oldSelectedIndex < lastIndex) {
                                            // Example: anchor 10, previous end 15, now 7 restores
                                            // 11–15.
                                            rangeStart = oldSelectedIndex + 1
                                            rangeEnd = lastIndex
                                            rangeModified = true
                                        } else if (mediaIndex == oldSelectedIndex && lastIndex != mediaIndex) {
                                            // Back on the anchor, everything between it and the
                                            // previous end is restored.
                                            if (mediaIndex < lastIndex) {
                                                rangeStart = mediaIndex + 1
                                                rangeEnd = lastIndex
                                            } else {
                                                rangeStart = lastIndex
                                                rangeEnd = mediaIndex - 1
                                            }
                                            rangeModified = true
                                        }

                                        // Restoring re-selects keys recorded as selected and
                                        // unselects keys recorded as unselected; items never
                                        // reached stay as they are.
                                        if (rangeModified && rangeStart <= rangeEnd) {
                                            do {
                                                val restoreHolder: RecyclerView.ViewHolder? = mediaGridListView.findViewHolderForAdapterPosition(rangeStart)
                                                if (restoreHolder != null && restoreHolder is MediaGridViewHolder) {
                                                    val mediaInfo: MediaInfo2? = restoreHolder.element as MediaInfo2?
                                                    if (mediaInfo != null) {
                                                        if (mediaKeyMap.contains(mediaInfo.getKey())) {
                                                            viewModel.select(mediaInfo.getKey())
                                                        }

                                                        if (dismissList.contains(mediaInfo.getKey())) {
                                                            viewModel.unselect(mediaInfo.getKey())
                                                        }
                                                    }
                                                }

                                                if (rangeStart == rangeEnd) {
                                                    break
                                                }

                                                ++rangeStart
                                            } while (true)
                                        }
                                    }

                                    // The new end is kept for the next step's shrink check.
                                    this.lastSelectedIndex = mediaIndex
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        }

        return false
    }

    final override fun onMediaMovingStarted() {
        // The selection change is opened before moving starts.
        this.viewModel?.beginSelectionChange()
        if(this.mediaGridUpdater == null)
            this.mediaGridUpdater = ScheduledRunnable(this, MediaGridRunnable(this, 12))

        // Kind 12 runs 300 ms later.
        mediaGridUpdater!!.schedule(300L)
    }

    fun getMediaListView(): RecyclerView? =
        mediaListViews[(this.property(MediaGridFragment.currentViewMode) as ViewMode2).ordinal]

    fun updateFastScroller(doScroll: Boolean, animate: Boolean) {
        // Both thumb timers are cancelled; the work below schedules them again when needed.
        modeSwitchThrottle.cancel()
        val thumbScrollUpdater = this.thumbScrollUpdater
        thumbScrollUpdater.cancel()
        if(!(this.property(FastScrollerEnabledKey) as Boolean)) {
            val coverView: View? = this.coverView
            if(coverView != null) {
                // The thumb's track is the cover view's padded height.
                val requiredScroll: Int = coverView.getHeight() - coverView.getPaddingTop() - coverView.getPaddingBottom()
                if(requiredScroll > 0) {
                    val thumb: View? = this.fastScrollerThumb
                    if(thumb != null) {
                        // A thumb at least as tall as the track cannot move; this path logs and
                        // calls toggleFilmstrip(false) instead of moving it, and so do the other
                        // failure paths.
                        if(thumb.getHeight() >= requiredScroll) {
                            Log.println(Log.WARN, LogTags.tagFor(getLogName()),
                                "updateMediaListViewFastScroller, thumb height: " + thumb.getHeight() + " is larger than scroll height:" + requiredScroll)
                            this.toggleFilmstrip(false)
                        } else {
                            val viewMode: ViewMode2 = this.property(MediaGridFragment.currentViewMode) as ViewMode2
                            val mediaListView: RecyclerView? = this.mediaListViews[viewMode.ordinal]
                            if(mediaListView == null) {
                                Log.println(Log.WARN, LogTags.tagFor(getLogName()), "updateMediaListViewFastScroller, media list view is null")

                                this.toggleFilmstrip(false)
                            } else {
                                val layoutManager: RecyclerView.LayoutManager? = mediaListView.getLayoutManager()
                                val predictiveGridLayoutManager: SpannedGridLayoutManager? = layoutManager as? SpannedGridLayoutManager
                                if(predictiveGridLayoutManager == null) {
                                    Log.println(Log.ERROR, LogTags.tagFor(getLogName()), "updateMediaListViewFastScroller, layout manager is null")

                                    this.toggleFilmstrip(false)
                                } else {
                                    // Lines in the first and in the last screenful, both cached
                                    // per mode.
                                    val viewPortStartingLineCount: Float =
                                        this.calculateStartingViewportLineCount(viewMode)
                                    val viewPortEndingLineCount: Float =
                                        this.calculateEndingViewportLineCount(viewMode)
                                    val totalLineCount: Float = predictiveGridLayoutManager.getRowCount().toFloat()
                                    // When those two screenfuls cover every row, the content fits
                                    // without scrolling and the thumb is not moved.
                                    if(viewPortStartingLineCount + viewPortEndingLineCount >= totalLineCount) {
                                        this.toggleFilmstrip(false)
                                    } else {
                                        // Scratch pair of the first and last visible rows.
                                        var columnWidths = this.visibleRowRange
                                        if(columnWidths == null) {
                                            columnWidths = FloatArray(2)
                                            this.visibleRowRange = columnWidths
                                        }

                                        // An invalid visible range stops the update.
                                        if(!predictiveGridLayoutManager.findVisibleRowRange(columnWidths)) {
                                            Log.println(Log.WARN, LogTags.tagFor(getLogName()), "updateMediaListViewFastScroller, range is invalid")

                                            this.toggleFilmstrip(false)
                                        } else {
                                            // Position = (centre of the visible rows − half the
                                            // first screenful) / max(1, rows − half of each edge
                                            // screenful), capped at 1: rows 10–14, 4.5 and 4.5
                                            // edge lines and 40 rows give 9.75 / 35.5 ≈ 0.275.
                                            var positionPercentage = Math.min(1.0f, ((columnWidths[0] + columnWidths[1]) / 2 - viewPortStartingLineCount / 2) / Math.max(1.0f, totalLineCount - viewPortStartingLineCount / 2 - viewPortEndingLineCount / 2))
                                            // A negative value, near the top, is logged and
                                            // clamped to 0.
                                            if(positionPercentage < 0.0f) {
                                                val msg: String = ("updateMediaListViewFastScroller, relativePosition "
                                                        + positionPercentage + " is less than 0. CenterPosition:" + (columnWidths[0] + columnWidths[1]) / 2 + ", startingViewPort:" + viewPortStartingLineCount + ", availableScrollRange: " + Math.max(1.0f, totalLineCount - viewPortStartingLineCount / 2 - viewPortEndingLineCount / 2))

                                                Log.println(Log.DEBUG, LogTags.tagFor(getLogName()), msg)
                                                positionPercentage = 0.0f
                                            }

                                            // Track 1500 and thumb 100 at 0.275 put the thumb
                                            // about 385 px down.
                                            val newTranslationY: Float =
                                                (requiredScroll - thumb.getHeight()) * positionPercentage
                                            // Animated moves close half the distance every 33 ms
                                            // and snap once within 10 px: from 200 px away, 100,
                                            // 50, 25, 12.5, 6.25, then exact.
                                            if(animate) {
                                                val distance: Float = newTranslationY - thumb.getTranslationY()
                                                if(Math.abs(distance) > 10.0f) {
                                                    thumb.setTranslationY(distance * 0.5f + thumb.getTranslationY())
                                                    thumbScrollUpdater.schedule(33L)
                                                } else {
                                                    thumb.setTranslationY(newTranslationY)
                                                    thumbScrollUpdater.cancel()
                                                }
                                            } else {
                                                thumb.setTranslationY(newTranslationY)
                                                thumbScrollUpdater.cancel()
                                            }

                                            // doScroll also shows the thumb and keeps it from
                                            // auto-hiding.
                                            if(doScroll) {
                                                val thumbView: View? = this.fastScrollerThumb
                                                if(thumbView == null) {
                                                    return
                                                }

                                                // A hidden thumb fades in over 250 ms and hides
                                                // itself again 1500 ms later unless something
                                                // reschedules that.
                                                if(bottomSheetState == BottomSheetState.HIDDEN) {
                                                    bottomSheetState = BottomSheetState.COLLAPSED
                                                    val animator: ViewPropertyAnimator = thumbView.animate()
                                                    animator.cancel()
                                                    animator.alpha(1.0f)
                                                        .setDuration(250L)
                                                        .start()
                                                    // The auto-hide timer is kind 6 and is created once.
                                                    if(gridAnimator == null)
                                                        gridAnimator = ScheduledRunnable(this, MediaGridRunnable(this, 6))

                                                    gridAnimator!!.schedule(1500L)
                                                } else if(bottomSheetState != BottomSheetState.DRAGGING && gridAnimator != null) {
                                                    // A shown thumb that is not being dragged gets its
                                                    // auto-hide moved back to 1500 ms from now.
                                                    gridAnimator!!.reschedule(1500L)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when the mode's list was never created.
     */
    fun getMediaListView(viewMode: ViewMode2): RecyclerView? {
        return mediaListViews[viewMode.ordinal]
    }

    /**
     * Pads the cover view so its inner track spans the space left after the list's padding plus
     * negative insets; the padding is that larger top/bottom value. When that space is less than
     * defaultGap, the track is centred and defaultGap tall instead. For example, with height 1000
     * and gap 40, the padding is then (1000 − 40) / 2 = 480.
     */
    fun updateMediaListPadding(viewMode: ViewMode2, mediaListView: RecyclerView) {
        // Nothing to do before the overlay exists.
        val coverView: View = this.coverView ?: return

        val insets: Insets = this.gridInsets[viewMode.ordinal] ?: Insets.NONE
        // Negative insets widen the area, as elsewhere.
        val top: Int = mediaListView.getPaddingTop() + Math.max(0, -insets.top)
        val bottom: Int = mediaListView.getPaddingBottom() + Math.max(0, -insets.bottom)
        val contentHeight: Int = Math.max(top, bottom)
        // The track height left after padding both ends by the larger value.
        val coverViewHeight: Int = coverView.getHeight() - contentHeight - contentHeight
        val defaultGap: Int = this.resources.getDimensionPixelSize(R.dimen.sal_space_normal)
        var paddingVertical: Int = contentHeight
        // A track shorter than the default gap is centred at that gap's height.
        if(coverViewHeight < defaultGap) {
            // shr binds after the subtraction: (1000 − 40) shr 1 = 480.
            paddingVertical = coverView.getHeight() - defaultGap shr 1
        }

        coverView.setPadding(0, paddingVertical, 0, paddingVertical)
        // During a layout pass the re-layout is posted through FilmstripVisibilityRunnable kind 1
        // instead of calling requestLayout.
        if(coverView.isInLayout()) {
            handler.post(FilmstripVisibilityRunnable(coverView, 1))
        } else {
            coverView.requestLayout()
        }

        // A shown thumb is placed again on the new track.
        if(bottomSheetState == BottomSheetState.COLLAPSED)
            ScheduledRunnable.tryPostNow(modeSwitchThrottle)
    }

    final override fun onMediaRestorationCompleted() {
        this.deselectTimer?.cancel()
        super.onMediaRestorationCompleted()
    }

    /**
     * Adapter positions of the first and last visible items; −1..−1 when none are found, which
     * callers check with start ≥ 0.
     */
    fun getSelectionRange(viewMode: ViewMode2, mediaListView: RecyclerView): IntProgression {
        val mediaFirstHolderRef = this.firstHolderRef
        val mediaLastHolderRef = this.lastHolderRef

        // Fills the shared scratch refs.
        if(this.findSelectionHolders(viewMode, mediaListView, mediaFirstHolderRef, mediaLastHolderRef)) {
            var h: RecyclerView.ViewHolder? = mediaFirstHolderRef.value
            var index: Int = h!!.absoluteAdapterPosition
            h = mediaLastHolderRef.value
            return IntProgression.fromClosedRange(index, h!!.absoluteAdapterPosition, 1)
        } else {
            return IntProgression.fromClosedRange(-1, -1, 1)
        }
    }

    var pendingRunnable: ScheduledRunnable? = null
    lateinit var scheduledRunnable: ScheduledRunnable
    lateinit var tempLocation: IntArray
    lateinit var delayedRunnable: ScheduledRunnable

    /**
     * Updates the sticky time-group header of [viewMode] over its grid: the header view,
     * the gradient views around it, their positions and their alpha.
     */
    fun updateStickyHeader(viewMode: ViewMode2) {
        // Grouped modes only; other modes never show a sticky header.
        val viewModel = this.viewModel ?: return
        if (viewMode !in MediaGridViewModel.groupedViewModes) return

        val ordinal = viewMode.ordinal
        var headerHolder: TagLabelHolder? = adapters[ordinal]
        var headerView: View? = headerHolder?.itemView
        val current = this.getPropertyValue(currentViewMode)
        // Only the current and the target mode show it; any other mode has its header views
        // hidden.
        if (viewMode != current && viewMode != this.getPropertyValue(IS_DRAG_ENABLED)) {
            headerView?.visibility = 8
            columnFooters[ordinal]?.visibility = 8
            columnHeaders[ordinal]?.visibility = 8
            return
        }
        // Each missing piece stops the update with the header left as it is.
        val filmstripContainer = this.filmstripContainer ?: return
        val items = columnRanges[ordinal] ?: return
        val recyclerView = mediaListViews[ordinal] ?: return

        // The container's window y turns the window-based viewport top into container coordinates.
        filmstripContainer.getLocationInWindow(this.listViewLocation)
        val i = this.listViewLocation[1]
        // The sticky position is the viewport top property.
        var y = this.getPropertyValue(isMediaListChanged) as Int
        // When the viewport top is at or below the status bar line, it moves up 1 px.
        if (y >= (this.getPropertyValue(Fragment.statusBarSizeProperty) as Int) - i) {
            y--
        }
        // Cast without a check: a grouped mode's list always gets a spanned layout manager in
        // setupMediaListView.
        val layoutManager = recyclerView.layoutManager as SpannedGridLayoutManager
        val spanCount = layoutManager.spanCount
        // Scratch positions of one line.
        val intArray = IntArray(spanCount)
        val visibleRange = layoutManager.getVisibleRange()
        // Visible lines are scanned from the top using the first cell of each line.
        var line = visibleRange.first
        val lastLine = visibleRange.last

        // The first header item at or below the sticky position, and the header to show in it
        var nextHeaderHolder: RecyclerView.ViewHolder? = null
        // Stays null when no header is found below the sticky position.
        var sectionHeader: MediaSectionHeader? = null
        if (line <= lastLine) {
            search@ while (true) {
                // The line's positions, −1 where empty.
                layoutManager.getPositionsInLine(intArray, line)
                val position = intArray[0]
                if (position >= 0) {
                    val itemHolder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (itemHolder != null) {
                        // Headers above the sticky position hide their text when the group has
                        // more than one row of media, so the sticky copy replaces them.
                        if (itemHolder.itemView.top < y) {
                            if (itemHolder is TagLabelHolder) {
                                val timestamp = itemHolder.tags?.timestamp ?: 0L
                                itemHolder.setContentAlpha(
                                    if (viewModel.getGroupMediaCount(viewMode, timestamp) > spanCount) 0.0f else 1.0f
                                )
                            }
                        } else {
                            // The first header at or below the sticky position is the next group;
                            // the sticky one shows the group before it.
                            val obj = items[position]
                            if (obj is MediaSectionHeader) {
                                (itemHolder as? TagLabelHolder)?.setContentAlpha(1.0f)
                                // Kept to push the sticky header up as it approaches.
                                nextHeaderHolder = itemHolder
                                val timestamp = obj.timestamp
                                val groupList = viewModel.displayMediaLists[viewMode.ordinal]
                                var groupIndex: Int
                                if (groupList == null) {
                                    groupIndex = -1
                                } else {
                                    val groupKeys = groupList.groupKeys
                                    // The group index in key order, reversed for non-ascending
                                    // order so it counts in display order.
                                    groupIndex = groupKeys.indexOfKey(groupList.groupKeySelector(timestamp))
                                    if (groupIndex >= 0) {
                                        // Example: 5 keys in descending order with key index 3
                                        // give display index 1.
                                        if (groupList.sortDirection != SortOrder.ASCENDING) {
                                            groupIndex = groupKeys.size() - groupIndex - 1
                                        }
                                    }
                                }
                                // The first displayed group has no group above it, so no sticky
                                // header.
                                if (groupIndex > 0) {
                                    groupIndex--
                                    val previousList = viewModel.displayMediaLists[viewMode.ordinal]
                                        ?: throw IllegalArgumentException()
                                    val sections = previousList.sections
                                    // The previous display index is mapped back to key order:
                                    // display 0 in descending order is key index 4.
                                    sectionHeader = if (previousList.sortDirection == SortOrder.ASCENDING) {
                                        sections.valueAt(groupIndex)!!
                                    } else {
                                        sections.valueAt(previousList.groupKeys.size() - groupIndex - 1)!!
                                    }
                                    break@search
                                }
                                // No previous group: the sticky header is hidden.
                                sectionHeader = null
                                break@search
                            }
                            // A media line at or below the sticky position before any header gives
                            // its own group's header.
                            if (obj is MediaInfo2 && sectionHeader == null) {
                                val mediaKey = obj.key
                                val media = (viewModel.getMediaManager() as MediaManagerImpl).getMediaInfo(mediaKey)
                                if (media == null) {
                                    LogConfig.TAG
                                    Log.println(
                                        6,
                                        LogUtils.galleryTag(viewModel.logTag),
                                        "getTimeGroupHeaderOrNull, media $mediaKey not found"
                                    )
                                    sectionHeader = null
                                } else {
                                    // The header is found through the group key of the media's
                                    // timestamp.
                                    sectionHeader = if (viewMode in MediaGridViewModel.groupedViewModes) {
                                        val groupList = viewModel.displayMediaLists[viewMode.ordinal]
                                        if (groupList != null) {
                                            val groupKey =
                                                groupList.groupKeySelector(groupList.timestampSelector(media))
                                            groupList.sections.get(groupKey)
                                        } else null
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                    }
                }
                // The scan ends with the last visible line.
                if (line == lastLine) {
                    break
                }
                line++
            }
        }

        // Without a header all three views are hidden.
        if (sectionHeader == null) {
            headerView?.visibility = 8
            columnFooters[ordinal]?.visibility = 8
            columnHeaders[ordinal]?.visibility = 8
        } else {
            // The background above the sticky position is created once per mode.
            var view3 = columnFooters[ordinal]
            if (view3 == null) {
                view3 = View(requireContext())
                view3.setBackgroundResource(2131231006)
                filmstripContainer.addView(view3)
                columnFooters[ordinal] = view3
            }
            // Its height runs from the container's top to the sticky position.
            val other = Math.max(
                0,
                y - i
            )
            val layoutParams = view3.layoutParams
            // Layout is requested only when the height changed.
            if (layoutParams.height != other) {
                layoutParams.height = other
                view3.requestLayout()
            }
            view3.visibility = 0
            // The sticky holder is created once and parented to filmstripContainer.
            if (headerHolder == null) {
                headerHolder = TagLabelHolder(this, filmstripContainer, viewMode)
                LogConfig.TAG
                Log.println(
                    3,
                    LogUtils.galleryTag(getLogName()),
                    "updateMediaListViewStickyHeader, create header view for $viewMode"
                )
                // The text colour is applied once per holder.
                if (!headerHolder.pending) {
                    headerHolder.pending = true
                    val p0 = headerHolder.getColor2(2131100574)
                    headerHolder.timeLabel.setTextColor(p0)
                }
                adapters[ordinal] = headerHolder
                // Any relayout of the header runs this update again, so its height and position
                // stay current.
                val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    updateStickyHeader(viewMode)
                }
                headerView = headerHolder.itemView
                headerView.addOnLayoutChangeListener(layoutChangeListener)
                filmstripContainer.addView(headerView)
                // Side margins match the list's padding so the header lines up with the grid.
                val p02 = headerView.layoutParams as ViewGroup.MarginLayoutParams
                p02.leftMargin = recyclerView.paddingLeft
                p02.rightMargin = recyclerView.paddingRight
            }
            // The holder binds the section header found above.
            headerHolder.setElement(sectionHeader)
            // The background behind the header is created once per mode.
            var view5 = columnHeaders[ordinal]
            if (view5 == null) {
                view5 = View(requireContext())
                view5.setBackgroundResource(2131231005)
                filmstripContainer.addView(view5)
                columnHeaders[ordinal] = view5
            }
            // It follows the header's height.
            val layoutParams3 = view5.layoutParams
            if (layoutParams3.height != headerView!!.height) {
                layoutParams3.height = headerView.height
                view5.requestLayout()
            }
            // It sits at the sticky position.
            view5.translationY = y.toFloat()
            view5.visibility = 0
            // The next header pushes the sticky one up: y 200, height 60 and next top 300 give
            // min(200, 180) = 180.
            headerView.translationY = if (nextHeaderHolder != null) {
                Math.min(y, nextHeaderHolder.itemView.top - (headerView.height shl 1)).toFloat()
            } else {
                y.toFloat()
            }
            val contentAlpha: Float
            // The text fades as the next header nears: (300 − 200 − 60) / 60 ≈ 0.67.
            if (nextHeaderHolder != null) {
                val f15 = headerView.height
                contentAlpha = Math.max(
                    0.0f,
                    (nextHeaderHolder.itemView.top - y - f15).toFloat() / f15
                )
            } else {
                contentAlpha = 1.0f
            }
            headerHolder.setContentAlpha(contentAlpha)
            // Tags show only outside selection mode; they are rebound only when that changes.
            val showTags = getPropertyValue(SelectableMediaListFragment.selectionMode) === SelectionMode.NONE
            if (headerHolder.showTags != showTags) {
                headerHolder.showTags = showTags
                val timeGroupHeader = headerHolder.tags
                if (timeGroupHeader != null) {
                    headerHolder.applyTags(timeGroupHeader)
                }
            }
            headerView.visibility = 0
            headerView.bringToFront()
            // The change progress fades the header views: NaN or infinite reads as 0.
            val value = getPropertyValue(VIEW_MODE_PROPERTY) as Number
            var floatValue = value.toFloat()
            if (floatValue.isInfinite() || floatValue.isNaN()) {
                floatValue = 0.0f
            }
            // The target mode fades in with the progress, and the current mode fades out with 1 −
            // progress during a change; otherwise it stays at 1.
            if (viewMode != getPropertyValue(IS_DRAG_ENABLED)) {
                floatValue =
                    if (getPropertyValue(FastScrollerEnabledKey) as Boolean) 1 - floatValue else 1.0f
            }
            // Both backgrounds follow that alpha.
            view3.alpha = floatValue
            view5.alpha = floatValue
            // A group that fits in one row hides the sticky text, since its in-list header is
            // already enough.
            headerView.alpha =
                if (viewModel.getGroupMediaCount(
                        viewMode,
                        sectionHeader.timestamp
                    ) <= spanCount
                ) 0.0f else floatValue
        }
    }


    // Members under the names the grid's adapters, span lookup, runnables and Java helpers call;
    // each delegates to the member above that does the work.

    fun getMediaListViewFor(viewMode: ViewMode2): RecyclerView? = getMediaListView(viewMode)

    /**
     * The predicate must return exactly true; any other value counts as no match.
     */
    fun <T : BindingHolder> findViewHolder(
        viewMode: ViewMode2,
        predicate: (BindingHolder) -> Any?,
        expectedType: Class<T>,
    ): T? = getViewHolderOrNull(viewMode, { predicate(it) == true }, expectedType)

    /**
     * True while the grid is busy with the filmstrip: it is opening, or a media transition runs;
     * Back is then taken by the grid (onBackPressed) instead of going to the host.
     */
    fun isIdle(): Boolean = getPropertyValue(IS_OPENING_FILMSTRIP) || isTransitionRunning()

    /** The bound holder of [expectedType] in [viewMode]'s list that [predicate] accepts. */
    fun <T : BindingHolder> findHolder(
        viewMode: ViewMode2,
        expectedType: Class<T>,
        predicate: (T) -> Boolean,
    ): T? = getViewHolderOrNull(viewMode, { expectedType.isInstance(it) && predicate(expectedType.cast(it)) }, expectedType)

    /**
     * The position goes in as x and the span size as y, as bindMediaItem does.
     */
    fun resolveDisplayMode(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        mediaInfo: MediaInfo2,
        position: Int,
        spanSize: Int,
    ): DisplayMode = resolveSelectionMode(viewMode, mediaListView, mediaInfo, position, spanSize)

    /**
     * Same id as getMediaId.
     */
    fun getStableId(item: Any): Long = getMediaId(item)

    /** [getStableId] under the name the year adapter reads (YearGridAdapter.getItemId). */
    fun stableIdFor(item: Any): Long = getStableId(item)

    /** [findViewHolder] with the arguments in (view mode, predicate, holder class) order. */
    fun <T : BindingHolder> findHolder(
        viewMode: ViewMode2,
        predicate: (BindingHolder) -> Any?,
        expectedType: Class<T>,
    ): T? = findViewHolder(viewMode, predicate, expectedType)

    /**
     * Both directions share startMediaTransitionFrom.
     */
    fun startMediaTransition(mediaKey: MediaKey, sourceBounds: Rect, callback: Function2<*, *, *>?): Boolean =
        startMediaTransitionFrom(mediaKey, sourceBounds, callback)

    /** Keeps [closeable] until the fragment is destroyed (Fragment.addCloseable). */
    fun addDisposable(closeable: java.io.Closeable) {
        // Kept until the fragment is destroyed.
        addCloseable(closeable)
    }

    /** The fragment's main-thread handler under the names the grid pieces post to. */
    val uiHandler: android.os.Handler
        get() = handler

    /**
     * Set once the container is set up; cleared on destroy view.
     */
    fun isContainerReady(): Boolean = containerReady

    /** Gives the bound cells of every list full opacity and no transform again (refreshViewHolders). */
    fun refreshViews() {
        // Only lists that exist are touched.
        forEachMediaListView { _, listView -> refreshViewHolders(listView) }
    }

    /** Whether the current list can still move up: its first item is not fully shown. */
    fun canScrollToTop(): Boolean = !isFirstItemFullyVisible()

    /** Scrolls the current view mode's list to its first item ([flags] as in scrollMediaListView). */
    fun scrollMediaListToTop(flags: Long): Boolean {
        // Null list: nothing scrolled.
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = getMediaListView(viewMode) ?: return false
        // Offset 0 puts item 0 at the top edge.
        return scrollMediaListView(viewMode, mediaListView, 0, 0f, flags)
    }

    /**
     * Same as completeChangingViewMode.
     */
    fun completeViewModeTransition(animate: Boolean): Boolean = completeChangingViewMode(animate)

    /** Called once the transition back into the grid has started (the cell is hidden next). */
    open fun onMediaTransitionStarted() {
        // Debug log only; screens override it.
        Log.println(Log.DEBUG, LogTags.galleryTag(logTag), "onMediaTransitionStarted, media: $transitionMediaKey")
    }

    /**
     * Same as findEdgeViewHolders.
     */
    fun findSelectionHolders(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        firstHolderRef: MutableRef<RecyclerView.ViewHolder?>,
        lastHolderRef: MutableRef<RecyclerView.ViewHolder?>,
    ): Boolean = findEdgeViewHolders(viewMode, mediaListView, firstHolderRef, lastHolderRef)

    /** Stops the fast scroller's fling: its velocity goes back to rest. */
    fun resetFastScrollVelocity() {
        // Called when a fast scroll completes.
        fastScrollVelocity = 0.0f
    }

    /** Raises [event] with [value] to the grid's subscribers (the host's scroll listeners). */
    fun putValue(event: EventKey, value: Any?) {
        // Raised synchronously through dispatchEvent.
        dispatchEvent(event, value)
    }

    /** Scratch pair [first, last] of the visible rows that the fast scroller reads. */
    var visibleRowRange: FloatArray? = null

    /**
     * Drops the cached section labels of every view mode (the date of today or the time zone
     * changed, so "this year" and the formatted dates may read differently now).
     */
    fun disposeAll() {
        // Titles are formatted again on next use.
        columnScrollers.fill(null)
    }

    // The fast scroller's date label (the bottom bar over the lists) and the list state under the
    // names MediaGridRunnable uses.
    val dateLabelView: TextView?
        get() = dateLabel

    /**
     * The bottom bar holds the date label.
     */
    val dateLabelContainer: View?
        get() = bottomBarView

    /** State of the date label: 0 hidden, 1 fading out, 2 shown, 3 fading in. */
    var dateLabelState: Int = 0

    /** The group time the date label shows, so an unchanged label is not formatted again. */
    var dateLabelTime: Long = Long.MIN_VALUE

    /**
     * Same text as the section titles.
     */
    fun formatDateLabel(viewMode: ViewMode2, time: Long): CharSequence? = getSectionTitle(viewMode, time)

    /** Fades the date label out (a label already hidden or fading out is left as it is). */
    fun hideDateLabel() {
        // No bottom bar means there is nothing to hide.
        val container = bottomBarView ?: return
        // States 0 and 1 are already hidden or on their way.
        if (dateLabelState == 0 || dateLabelState == 1) {
            return
        }
        // Set before the fade so repeated calls return early.
        dateLabelState = 1
        val animator = container.animate()
        animator.cancel()
        // Fades over 250 ms.
        animator.alpha(0f).setDuration(250L).withEndAction {
            // A fade that was overtaken (state changed) leaves the view as it is.
            if (dateLabelState == 1) {
                container.visibility = View.INVISIBLE
                dateLabelState = 0
            }
        }.start()
    }

    /** Whether the fast-scroller thumb is shown (not faded out). */
    fun isFastScrollerShown(): Boolean = bottomSheetState != SortComparator.HIDDEN

    /** Span slots of the line the fast scroller points at (kept between runs of MediaGridRunnable 11). */
    var linePositions: IntArray? = null

    /**
     * Same as calculateStartingViewportLineCount.
     */
    fun getTopPaddingLines(viewMode: ViewMode2): Float = calculateStartingViewportLineCount(viewMode)

    /**
     * Same as calculateEndingViewportLineCount.
     */
    fun getBottomPaddingLines(viewMode: ViewMode2): Float = calculateEndingViewportLineCount(viewMode)

    /**
     * Forwards the arguments unchanged.
     */
    fun scrollMediaListViewTo(viewMode: ViewMode2, view: RecyclerView, index: Int, offsetY: Float, flags: Long): Boolean =
        scrollMediaListView(viewMode, view, index, offsetY, flags)

    /** The pre-decode cancellation sources per view mode, by media id. */
    val thumbnailDecodingTasks: Array<LongSparseArray<CancellationSource>?>
        get() = preDecodeTasks

    /** The task that pre-decodes around the visible range (MediaGridRunnable 17). */
    val preDecodeThumbnailsTask: ScheduledRunnable
        get() = deferredUpdater

    /** Prepares view holders ahead, one per view mode a run (MediaGridRunnable 14). */
    val viewHolderPreparationTask: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 14))

    // Members under the names MediaGridRunnable reads.
    val transitionView: MediaTransitionView?
        get() = mediaTransitionView

    /**
     * The same array as columnRanges.
     */
    val mediaLists: Array<ChangeAwareList<Any?>?>
        get() = columnRanges

    val mediaListInsets: Array<Insets?>
        get() = gridInsets

    val fastScrollThumb: View?
        get() = fastScrollerThumb

    val firstVisibleViewHolderRef: MutableRef<RecyclerView.ViewHolder?>
        get() = firstHolderRef

    val lastVisibleViewHolderRef: MutableRef<RecyclerView.ViewHolder?>
        get() = lastHolderRef

    /**
     * Same as findEdgeViewHolders.
     */
    fun findVisibleViewHolders(
        viewMode: ViewMode2,
        mediaListView: RecyclerView,
        firstHolderRef: MutableRef<RecyclerView.ViewHolder?>,
        lastHolderRef: MutableRef<RecyclerView.ViewHolder?>,
    ): Boolean = findEdgeViewHolders(viewMode, mediaListView, firstHolderRef, lastHolderRef)

    /** Moves the fast-scroller thumb to the list's position (animated). */
    fun updateFastScroller(doScroll: Boolean) {
        // Always animated.
        updateFastScroller(doScroll, true)
    }

    /** Opens the filmstrip on [mediaInfo], starting from [drawable] (the screens' bindThumbnail). */
    fun openFilmstrip(mediaInfo: MediaInfo2, drawable: Drawable?): Boolean = bindThumbnail(mediaInfo, drawable)

    /** Takes back a filmstrip that was opened but could not be attached. */
    fun closeFilmstrip() {
        // Detaches first, then tells an EntryActivity host to dismiss the filmstrip.
        detachFromFilmstrip()
        (activity as? EntryActivity)?.dismissFilmstrip(false)
    }

    /** True once the user scrolled the list, so added items do not scroll it back to the top. */
    var skipScrollToTop: Boolean
        get() = userScrolledMediaList
        set(value) {
            // Writes through to userScrolledMediaList.
            userScrolledMediaList = value
        }

    /** Whether a filmstrip is attached over the grid. */
    fun isFilmstripOpen(): Boolean = hasFilmstripFragment()

    /**
     * Same check as isFilmstripOpen.
     */
    fun isFilmstripAttached(): Boolean = hasFilmstripFragment()

    /**
     * Same as attachToFilmstrip.
     */
    fun attachFilmstrip(): Boolean = attachToFilmstrip()

    /**
     * Forwards the arguments unchanged.
     */
    fun beginViewModeChange(viewMode: ViewMode2, animate: Boolean, pivotX: Float, pivotY: Float): Boolean =
        startChangingViewMode(viewMode, animate, pivotX, pivotY)

    /**
     * Same as completeChangingViewMode.
     */
    fun completeViewModeChange(animate: Boolean): Boolean = completeChangingViewMode(animate)

    /** The filmstrip this grid opens media in (each screen gets it from its host activity). */
    abstract fun getFilmstripFragment(): FilmstripFragment?

    /**
     * A filmstrip was attached over the grid: the grid follows its current media, background and
     * layout (observeFilmstrip); screens override it to set up more and call super.
     */
    open fun attachFilmstrip(filmstrip: FilmstripFragment) {
        // Screens overriding this must call super to keep following the filmstrip.
        observeFilmstrip(filmstrip)
    }

    /**
     * attachToFilmstrip calls it before cancelling pending tasks.
     */
    fun onFilmstripAttached(filmstrip: FilmstripFragment) {
        attachFilmstrip(filmstrip)
    }

    /** The value of [key] (getPropertyValue) under the short name some grid pieces read. */
    fun <T> property(key: app.property.PropertyKey<T>): T = getPropertyValue(key)

    /**
     * Same as measureItemHeight.
     */
    fun measureGridHeight(viewMode: ViewMode2, view: RecyclerView, coverMedia: MediaItemKey): Int =
        measureItemHeight(viewMode, view, coverMedia)

    /** The thumbnail manager of the media set state (MediaListFragment.getMediaSetState()). */
    val thumbnailManager: ThumbnailManager
        get() = mediaSetState

    /**
     * Extends or shrinks the drag selection to the item under (x, y) (handleDragSelect); true
     * when the selection followed the finger.
     */
    fun updateDragSelection(x: Float, y: Float): Boolean = handleDragSelect(x, y)

    /**
     * Readies the grid for a new transition into the filmstrip: a transition still waiting to be
     * started is dropped, and the end of the previous one (MediaGridRunnable 10: the transition
     * view hidden, its cell shown again) runs now, so the transition view is free for the media
     * just clicked.
     */
    fun prepareFilmstripTransition() {
        // Drops a transition still waiting to start.
        pendingTransitionTask?.cancel()
        // Runs kind 10 only if it is scheduled.
        mediaTransitionTask.runIfScheduled()
    }

    /**
     * Id of the MediaTransitionView the grid animates clicked media with: the first one found in
     * the fragment's view; View.NO_ID when its layout has none (the transition is then skipped).
     */
    open fun getMediaTransitionViewId(): Int {
        // No view yet: no id.
        val root = view ?: return View.NO_ID
        // Breadth-first queue, so the shallowest matching view wins.
        val pending = mutableListOf(root)
        while (pending.isNotEmpty()) {
            // removeAt(0) takes the oldest entry first.
            val candidate = pending.removeAt(0)
            // A transition view without an id is skipped, since it could not be found again.
            if (candidate is MediaTransitionView && candidate.id != View.NO_ID) {
                return candidate.id
            }
            if (candidate is ViewGroup) {
                for (i in 0 until candidate.childCount) {
                    pending.add(candidate.getChildAt(i))
                }
            }
        }
        return View.NO_ID
    }

    /**
     * Undoes what a view-mode transition left on the cells of [listView]: every bound cell gets
     * full opacity and no scale or translation again (refreshViewHolders).
     */
    fun resetRecyclerViewState(listView: RecyclerView) {
        // Same as refreshViewHolders.
        refreshViewHolders(listView)
    }

    /**
     * Keeps [mediaListContainer] (the activity's container of the media list views) and sets the
     * lists up in it once it has a size: at once when it is laid out, else after its first layout.
     * A layout that comes after the fragment's view was replaced sets nothing up.
     */
    private fun setupMediaListContainerWhenLaidOut(view: View, container: ViewGroup, savedInstanceState: Bundle?) {
        // Stored first, so changeViewMode can find the container.
        mediaListContainer = container
        // A container that already has a size is set up now.
        if (container.width != 0 || container.height != 0) {
            setupMediaListContainer(container, savedInstanceState)
            return
        }
        // Priority WARN log, then wait for the first layout.
        Log.println(Log.WARN, LogTags.galleryTag(logTag), "onViewCreated, wait for first layout of container of media list views")
        // One-shot listener.
        container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // Removed first so it runs once.
                v.removeOnLayoutChangeListener(this)
                // A layout after the view was replaced must not set up lists for the old view.
                if (this@MediaGridFragment.view !== view) {
                    Log.println(Log.WARN, LogTags.galleryTag(logTag), "onViewCreated, container of media list views laid out after destroying view")
                    return
                }
                setupMediaListContainer(container, savedInstanceState)
            }
        })
    }

    /**
     * The filmstrip's layout became ready: the transition a media click left waiting starts now
     * (onFilmstripLayoutReady; onMediaClick waits for this when the layout was not ready yet).
     */
    fun syncWithFilmstrip(filmstrip: FilmstripFragment) {
        // Same as onFilmstripLayoutReady.
        onFilmstripLayoutReady(filmstrip)
    }

    /**
     * Pinch distance, in pixels, of one whole zoom step: a quarter of the window's smaller side
     * (MediaGridZoomUpdater keeps it up to date; MediaScaleGestureListener divides by it).
     */
    @JvmField
    var scaleThreshold = 0f

    /** The last scroll (dx, dy) of each view mode's list, by ordinal; pre-decoding leans that way. */
    val lastScrollDeltas: Array<IntArray?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    /** Lays the list of the current view mode out again (MediaGridRunnable 5), posted when its bounds change. */
    @JvmField
    val scheduledLayoutUpdate: ScheduledRunnable = modeSwitchThrottle

    /**
     * The list of [viewMode] scrolled by (dx, dy) (MediaScrollListener). The move is kept for
     * pre-decoding; on the current list a scroll the grid did not make itself ([suppressed]
     * false) marks the list as scrolled by the user, so added media no longer scroll it to the
     * top, and the thumbnails around the new position are pre-decoded.
     */
    fun onMediaListScrolled(viewMode: ViewMode2, view: RecyclerView, dx: Int, dy: Int, suppressed: Boolean) {
        // The per-mode pair is created on first use.
        val deltas = lastScrollDeltas[viewMode.ordinal] ?: IntArray(2).also { lastScrollDeltas[viewMode.ordinal] = it }
        deltas[0] = dx
        deltas[1] = dy
        // Only the shown list's own scrolls count.
        if (viewMode != getPropertyValue(currentViewMode) || view !== mediaListViews[viewMode.ordinal]) {
            return
        }
        // A scroll the grid made itself does not mark the list as user-scrolled.
        if (!suppressed) {
            userScrolledMediaList = true
        }
        // Pre-decoding refreshes after 33 ms, merged with other requests.
        preDecodeThumbnailsTask.postIfAbsent(33L)
    }

    /**
     * The state shown over the lists follows the media lists (MediaGridRunnable 2 after a list or
     * viewport change, 3 after a selection change): after a selection change the check icons of
     * the date headers (MediaGridRunnable 18); otherwise the sticky header and the fast scroller
     * of the current mode, the fast scroller's date label (MediaGridRunnable 19) and the
     * pre-decoding around the visible cells (MediaGridRunnable 17).
     */
    fun updateMediaListState(animate: Boolean, selectionChanged: Boolean) {
        // Nothing is updated without a view.
        if (view == null) {
            return
        }
        // A selection change only refreshes the header check icons.
        if (selectionChanged) {
            expandAnimatorUpdater.tryPostNow()
            return
        }
        // The sticky header comes before the thumb, which may be moved with animation.
        updateStickyHeader(getPropertyValue(currentViewMode))
        if (!getPropertyValue(fastScrollingState)) {
            updateFastScroller(false, animate)
        }
        // The date label is refreshed on every call.
        selectModeChangedUpdater.tryPostNow()
        // Pre-decoding runs as soon as possible.
        preDecodeThumbnailsTask.postIfAbsent(0L)
    }

    /**
     * The first cell of a view mode was bound (MediaGridRunnable 15): once the current mode shows
     * media, the empty view fades out and the sticky header is set for the first lines.
     */
    fun normalizeHeaderAndEmptyView() {
        val viewMode = getPropertyValue(currentViewMode)
        // Returns for a missing (null) or empty list alike.
        if (columnRanges[viewMode.ordinal]?.isEmpty() != false) {
            return
        }
        fadeOutEmptyView()
        updateStickyHeader(viewMode)
    }

    /** The views floating over the list (sticky header) follow its scroll (MediaGridRunnable 16). */
    fun updateFloatingItemVisibility() {
        // Same sticky-header refresh as after a list change.
        updateStickyHeader(getPropertyValue(currentViewMode))
    }

    companion object {
        /**
         * Scroll flag bits of this class, allocated in init below.
         */
        @JvmField
        val OWN_FLAG_FIRST: Long

        @JvmField
        val OWN_FLAG_SECOND: Long

        /**
         * Companion properties are initialised in order, so this init runs before FLAG_SCROLL_SNAP
         * and FLAG_SCROLL_ANIMATED copy the two ids.
         */
        init {
            // Own flags continue after those allocated by the parent class
            val flagCounter = ChainedPropertyRef(MediaListFragment.mediaListScope)
            // Two successive ids from the chained counter, so they differ from each other and from
            // the parent's ids.
            OWN_FLAG_FIRST = flagCounter.nextId()
            OWN_FLAG_SECOND = flagCounter.nextId()
        }

        /**
         * The event raised with the last visible position.
         */
        @JvmField
        val EVENT_MEDIA_LIST_VIEW_SCROLLED = EventKey(MediaGridFragment::class.java, "MediaListViewScrolled")

        /**
         * Flag property of a view-mode change; most of this file reads it as
         * FastScrollerEnabledKey.
         */
        @JvmField
        val PROP_IS_CHANGING_VIEW_MODE = PropertyKey(MediaGridFragment::class.java, "IsChangingViewMode", false, 48)

        @JvmField
        val PROP_IS_CLOSING_FILMSTRIP = PropertyKey(MediaGridFragment::class.java, "IsClosingFilmstrip", false, 48)

        @JvmField
        val PROP_IS_FAST_SCROLLING_MEDIA_LIST_VIEW = PropertyKey(MediaGridFragment::class.java, "IsFastScrollingMediaListView", false, 48)

        @JvmField
        val PROP_IS_OPENING_FILMSTRIP = PropertyKey(MediaGridFragment::class.java, "IsOpeningFilmstrip", false, 48)

        @JvmField
        val PROP_IS_SCALE_GESTURE_DETECTED = PropertyKey(MediaGridFragment::class.java, "IsScaleGestureDetected", false, 48)

        @JvmField
        val PROP_IS_SCROLLING_MEDIA_LIST_VIEW = PropertyKey(MediaGridFragment::class.java, "IsScrollingMediaListView", false, 48)

        @JvmField
        val PROP_IS_USER_SCROLLING_MEDIA_LIST_VIEW = PropertyKey(MediaGridFragment::class.java, "IsUserScrollingMediaListView", false, 48)

        /**
         * NaN until the first item's offset is known.
         */
        @JvmField
        val PROP_MEDIA_LIST_VIEW_SCROLL_Y = PropertyKey(MediaGridFragment::class.java, "MediaListViewScrollY", Float.NaN, 48)

        /**
         * Window y of the viewport top, in pixels.
         */
        @JvmField
        val PROP_MEDIA_LIST_VIEW_VIEWPORT_TOP = PropertyKey(MediaGridFragment::class.java, "MediaListViewViewportTop", 0, 56)

        /**
         * Null while no view-mode change runs.
         */
        @JvmField
        val PROP_NEXT_VIEW_MODE = PropertyKey<ViewMode2?>(MediaGridFragment::class.java, "NextViewMode", null, 48)

        @JvmField
        val PROP_VIEW_MODE = PropertyKey(MediaGridFragment::class.java, "ViewMode", ViewMode2.PLAIN, 48)

        /**
         * NaN while no view-mode change runs.
         */
        @JvmField
        val PROP_VIEW_MODE_CHANGING_PROGRESS = PropertyKey(MediaGridFragment::class.java, "ViewModeChangingProgress", Float.NaN, 48)

        /**
         * Factor 1.8 eases out more strongly than the mild one.
         */
        @JvmField
        val DECELERATE_INTERPOLATOR = DecelerateInterpolator(1.8f)

        /**
         * Eases the animated end of view-mode changes.
         */
        @JvmField
        val DECELERATE_INTERPOLATOR_MILD = DecelerateInterpolator(1.5f)

        /**
         * Two by two spans.
         */
        @JvmField
        val SPAN_2X2 = SpanInfo(2, 2)

        @JvmField
        val SPAN_2X1 = SpanInfo(2, 1)

        @JvmField
        val SPAN_1X2 = SpanInfo(1, 2)

        /** The spans of wide, tall and large media cells under the names MediaGridSpanLookup reads. */
        val WIDE_ITEM_SPAN = SPAN_2X1
        /**
         * One span wide and two tall.
         */
        val TALL_ITEM_SPAN = SPAN_1X2
        val LARGE_ITEM_SPAN = SPAN_2X2

        /**
         * Pinch steps of the plain modes.
         */
        @JvmField
        val PLAIN_VIEW_MODES: Array<ViewMode2> = arrayOf(ViewMode2.PLAIN_LARGER, ViewMode2.PLAIN, ViewMode2.PLAIN_SMALLEST)

        /**
         * Pinch steps of the grouped modes.
         */
        @JvmField
        val GROUPED_VIEW_MODES: Array<ViewMode2> = arrayOf(ViewMode2.DAY, ViewMode2.MONTH, ViewMode2.YEAR)

        // Per view mode, indexed by view mode ordinal
        @JvmField
        val VIEW_MODE_BATCH_SIZES: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT).apply {
            // Per-ordinal counts; slots not set stay 0, so the year mode (8) pools no media cells.
            // The same array is exposed as ITEM_VIEW_POOL_SIZES and PREPARED_VIEW_HOLDER_COUNTS,
            // so a change here changes all three.
            this[5] = 32
            this[4] = 16
            this[6] = 128
            this[7] = 128
            this[1] = 32
            this[0] = 16
            this[2] = 128
            this[3] = 128
        }

        @JvmField
        val VIEW_MODE_SMALL_BATCH_SIZES: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT).apply {
            // Header pool sizes: only ordinals 4–7 get any, and the other slots stay 0.
            this[5] = 16
            this[4] = 8
            this[6] = 16
            this[7] = 16
        }

        @JvmField
        val VIEW_MODE_EXTRA_BATCH_SIZES: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT).apply {
            // Only the year mode's view-state cells are pooled.
            this[8] = 8
        }

        @JvmField
        val FREE_STACK_PRIMARY: Stack<Any?> = Stack()

        @JvmField
        val FREE_STACK_SECONDARY: Stack<Any?> = Stack()

        /**
         * Alias of the fast-scrolling flag property.
         */
        @JvmField
        val fastScrollingState = PROP_IS_FAST_SCROLLING_MEDIA_LIST_VIEW
        @JvmField
        val isMediaListChanged = PROP_MEDIA_LIST_VIEW_VIEWPORT_TOP
        /**
         * Alias of the NextViewMode property: the target of a view-mode change.
         */
        @JvmField
        val IS_DRAG_ENABLED = PROP_NEXT_VIEW_MODE
        @JvmField
        val currentViewMode = PROP_VIEW_MODE

        // The grid's keys under the other names its readers use (this file and the Java helpers:
        // MediaScrollListener, MediaScaleGestureListener, MediaGridFragmentCallback,
        // MediaFragmentLayoutChangeListener, ToolbarScrollFunction, MediaActionDispatcher).
        @JvmField
        val viewModeKey = PROP_VIEW_MODE
        @JvmField
        val MAX_BOTTOM_KEY = PROP_NEXT_VIEW_MODE
        @JvmField
        val appPrefs = EVENT_MEDIA_LIST_VIEW_SCROLLED
        // ... and under the names MediaGridRunnable reads.
        @JvmField
        val VIEW_MODE = PROP_VIEW_MODE
        /**
         * Reads FLAG_SCROLL_ANIMATED.
         */
        val FAST_SCROLL_ANIMATION: Long
            get() = FLAG_SCROLL_ANIMATED
        /**
         * The same pool onDestroyView fills.
         */
        val DECODING_TASK_ARRAY_POOL: Stack<LongSparseArray<CancellationSource>>
            get() = recycledLongSparseArrays
        @JvmField
        val FAST_SCROLLING_STATE = PROP_IS_FAST_SCROLLING_MEDIA_LIST_VIEW
        /** The top of the lists' viewport under the toolbar, in pixels. */
        @JvmField
        val MIN_TOP_KEY = PROP_MEDIA_LIST_VIEW_VIEWPORT_TOP
        @JvmField
        val IS_FAST_SCROLLING = PROP_IS_FAST_SCROLLING_MEDIA_LIST_VIEW
        @JvmField
        val IS_SCALING = PROP_IS_SCALE_GESTURE_DETECTED
        @JvmField
        val IS_FAST_SCROLL_CANCELLED = PROP_IS_USER_SCROLLING_MEDIA_LIST_VIEW
        /** How many view holders of type 0 are prepared ahead per view mode (MediaGridRunnable 14). */
        @JvmField
        val PREPARED_VIEW_HOLDER_COUNTS: IntArray = VIEW_MODE_BATCH_SIZES
        /**
         * Pool of cancellation sources reused by preDecodeThumbnail.
         */
        val pooledViewStack = Stack<CancellationSource>()

        fun applyItemTransform(
            listView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            alpha: Float,
            translationY: Float,
        ) {
            // Sets the cell's alpha and vertical offset in one call.
            val itemView = viewHolder.itemView
            itemView.alpha = alpha
            // The pivot terms cancel out: the offset is translationY − bottom, so 500 with a
            // bottom of 300 gives 200.
            itemView.translationY = translationY - (listView.pivotY - (listView.pivotY - itemView.bottom))
        }

        /**
         * Transforms the cells that end on line itemPosition, using positions listed in
         * viewPositions; dispatchState keeps a cell listed twice from being transformed twice.
         */
        fun animateSpannedCells(
            dispatchState: androidx.collection.MutableIntSet,
            listView: RecyclerView,
            mediaLayoutManager: SpannedGridLayoutManager,
            itemPosition: Int,
            viewPositions: IntArray,
            alpha: Float,
            scale: Float,
            translationY: Float,
        ) {
            // Entries of −1 are empty slots.
            for (i in viewPositions.indices) {
                val position = viewPositions[i]
                if (position >= 0) {
                    // add returns false for a position already handled in this call.
                    if (!dispatchState.add(position)) {
                        continue
                    }

                    // Cells not laid out are skipped.
                    val viewHolder = listView.findViewHolderForAdapterPosition(position)
                        ?: continue
                    val itemView = viewHolder.itemView ?: continue
                    val cells = mediaLayoutManager.cells
                    // The cell's first line, after its cells have been prepared up to this
                    // position.
                    val lineIndex: Int = if (position < 0) {
                        -1
                    } else {
                        val recyclerView = mediaLayoutManager.getRecyclerView()
                        // Makes sure layout data exists for this position.
                        mediaLayoutManager.prepareCells(
                            position + 1,
                            recyclerView?.let { ViewScrollHelper.getRecycler(it) },
                            recyclerView?.let { ViewScrollHelper.getState(it) }
                        )
                        // Beyond the prepared cells the line reads as −1.
                        if (position < cells.size) {
                            (cells[position] as SpanItem).line
                        } else {
                            -1
                        }
                    }
                    val lineCount: Int = if (position < 0) {
                        -1
                    } else {
                        val recyclerView = mediaLayoutManager.getRecyclerView()
                        mediaLayoutManager.prepareCells(
                            position + 1,
                            recyclerView?.let { ViewScrollHelper.getRecycler(it) },
                            recyclerView?.let { ViewScrollHelper.getState(it) }
                        )
                        if (position < cells.size) {
                            (cells[position] as SpanItem).rowCount
                        } else {
                            -1
                        }
                    }
                    if (lineIndex + lineCount - 1 == itemPosition) {
                        itemView.alpha = alpha
                        // The list's pivot converted into the cell's coordinates, so every cell
                        // scales around the same point.
                        itemView.setPivotX(listView.pivotX - itemView.left)
                        itemView.setPivotY(listView.pivotY - itemView.top)
                        itemView.scaleX = scale
                        itemView.scaleY = scale
                        // Pivot 500, bottom 300, scale 0.5 and translation 0 give 0 − (500 − 200 ×
                        // 0.5) = −400.
                        itemView.translationY =
                            translationY - (listView.pivotY - (listView.pivotY - itemView.bottom) * scale)
                    }
                }
            }
            // Cleared so the set can be reused on the next call.
            dispatchState.clear()
        }

        fun refreshViewHolders(listView: RecyclerView) {
            val adapter = listView.adapter as? HolderListAdapter ?: return
            // MediaGridHolderAction kind 9 runs on every bound holder.
            adapter.forEachHolder(MediaGridHolderAction(9))
        }

        fun scrollToMediaKey(
            fragment: MediaGridFragment<*>,
            mediaKey: MediaKey,
        ) {
            app.protobuf.Preconditions.y(fragment)
            if (fragment.viewModel == null) {
                return
            }
            // Every selectable mode with a list scrolls to the media.
            for (viewMode in ViewMode2.entries) {
                if (!MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    continue
                }

                // Modes without data or a list are skipped.
                val columnRange = fragment.columnRanges[viewMode.ordinal] ?: continue
                val listView = fragment.mediaListViews[viewMode.ordinal] ?: continue
                val viewModel = fragment.viewModel
                if (viewModel == null) {
                    Log.println(
                        6, TaskUtils.galleryTag(fragment.getLogTag()),
                        "scrollMediaListViewTo, no view-model"
                    )
                    continue
                }
                // Linear search for the MediaInfo2 with the key; −1 when absent.
                val scrollPosition: Int = if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    var index = -1
                    // Stops at the first match.
                    for (i in columnRange.indices) {
                        val element2 = columnRange[i]
                        if (element2 is MediaInfo2 && element2.getKey() == mediaKey) {
                            index = i
                            break
                        }
                    }
                    index
                } else if (viewMode in MediaGridViewModel.groupedViewModes) {
                    val mediaManager = viewModel.getMediaManager()
                    val mediaInfo2 = (mediaManager as MediaManagerImpl).getMediaInfo(mediaKey)
                        ?: run {
                            Log.println(
                                6, TaskUtils.galleryTag(viewModel.getLogTag()),
                                "getTimeGroupOrNull, media $mediaKey not found"
                            )
                            null
                        }
                    // Null media gives no header.
                    val timeGroup = mediaInfo2?.let { viewModel.getHeaderForMedia(viewMode, it) }
                    timeGroup?.let { columnRange.indexOf(it) } ?: -1
                } else {
                    -1
                }
                // NaN lets the layout manager place the item.
                fragment.scrollMediaListView(viewMode, listView, scrollPosition, Float.NaN, 0L)
            }
        }

        @JvmStatic
        fun getItemType(viewMode: ViewMode2, mediaList: List<*>, index: Int): Int {
            // View type per element: media 0, view state 1, header 2, cover 3, and −1 for anything
            // else.
            return when (mediaList[index]) {
                is MediaInfo2 -> 0
                is MediaItemKey -> 3
                is ViewState -> 1
                is MediaSectionHeader -> 2
                else -> -1
            }
        }

        /** [getItemType] under the name the year adapter reads: the view type of [index]. */
        @JvmStatic
        fun spanSizeOf(viewMode: ViewMode2, mediaList: List<*>, index: Int): Int = getItemType(viewMode, mediaList, index)

        /** [getGridTop] and [getGridBottom] under the names the entry toolbar toggle reads. */
        @JvmStatic
        fun getFirstVisibleTop(fragment: MediaGridFragment<*>): Float = getGridTop(fragment)

        /**
         * Same as getGridBottom.
         */
        @JvmStatic
        fun getLastVisibleBottom(fragment: MediaGridFragment<*>): Float = getGridBottom(fragment)

        fun getGridTop(fragment: MediaGridFragment<*>): Float {
            app.protobuf.Preconditions.y(fragment)
            val viewMode = fragment.getPropertyValue(currentViewMode)
            val listView = fragment.mediaListViews[viewMode.ordinal] ?: return Float.NaN
            // Visible top of the list.
            val listViewY = ViewScrollHelper.getVisibleTop(listView)
            val insetTop = fragment.gridInsets[viewMode.ordinal]?.top ?: 0
            // Subtracting a negative inset extends the area: top 300 with inset −40 gives 340.
            return listViewY - min(0, insetTop)
        }

        fun getGridBottom(fragment: MediaGridFragment<*>): Float {
            app.protobuf.Preconditions.y(fragment)
            val viewMode = fragment.getPropertyValue(currentViewMode)
            val listView = fragment.mediaListViews[viewMode.ordinal] ?: return Float.NaN
            val listViewBottom = ViewScrollHelper.getVisibleBottom(listView)
            val insetBottom = fragment.gridInsets[viewMode.ordinal]?.bottom ?: 0
            // Same rule for the bottom edge.
            return listViewBottom - min(0, insetBottom)
        }

        /** [expansionSize] under the name the grid cells read (MediaGridViewHolder.loadThumbnails). */
        @JvmStatic
        fun cachedScale(viewMode: ViewMode2, mediaInfo: MediaInfo2, displayMode: DisplayMode): ThumbnailSize =
            expansionSize(viewMode, mediaInfo, displayMode)

        fun expansionSize(
            viewMode: ViewMode2,
            mediaInfo: MediaInfo2,
            expansionDirection: DisplayMode,
        ): ThumbnailSize {
            // Thumbnail size by mode ordinal.
            return when (viewMode.ordinal) {
                0, 4 ->
                    ThumbnailSize.LARGE_GRID_CELL_OUTER

                1, 5 ->
                    ThumbnailSize.GRID_CELL_OUTER

                // Single-span cells in the small modes use the small size; wider cells use the
                // normal one.
                2, 3, 6, 7 ->
                    if (expansionDirection === DisplayMode.NONE) {
                        ThumbnailSize.SMALL_GRID_CELL_OUTER
                    } else {
                        ThumbnailSize.GRID_CELL_OUTER
                    }

                // Year cells use the screen size.
                8 -> ThumbnailSize.SCREEN_INNER
                else -> throw IllegalStateHandler(0)
            }
        }

        /**
         * Starts or keeps a pre-decode of one item: listView is the previous pass's map and
         * listView2 the new one.
         */
        fun preDecodeThumbnail(
            fragment: MediaGridFragment<*>,
            listView: LongSparseArray<CancellationSource>?,
            listView2: LongSparseArray<CancellationSource>,
            viewMode: ViewMode2,
            position: Int,
            mediaObject: Any,
            isPreload: Boolean,
        ) {
            // Ids come from getMediaId.
            val mediaId = fragment.getMediaId(mediaObject)
            val isMediaInfo = mediaObject is MediaInfo2
            val cancellationSource: CancellationSource
            // Only media and view states are pre-decoded.
            if (!isMediaInfo && mediaObject !is ViewState) {
                return
            }

            // Ids in loadQueue are skipped.
            if (fragment.loadQueue.contains(mediaId)) {
                return
            }

            val cancellationToken = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
            // A decode still running from the previous pass moves to the new map and keeps
            // running.
            cancellationToken.element =
                listView?.let { LongSparseArrayUtil.getOrNull(it, mediaId) }
            // Moved entries leave the old map, so what remains there can be cancelled by the
            // caller.
            if (cancellationToken.element != null) {
                listView2.put(mediaId, cancellationToken.element as CancellationSource)
                listView?.remove(mediaId)
                return
            }

            // A preload pass only carries running decodes over; it never starts new ones.
            if (isPreload) {
                return
            }

            // A pooled source is reused when one is available.
            cancellationSource = if (pooledViewStack.isEmpty()) {
                CancellationSource()
            } else {
                pooledViewStack.pop()
            }
            cancellationToken.element = cancellationSource
            // A pooled source that is already cancelled throws RuntimeException.
            if (cancellationSource.isCancelled) {
                throw RuntimeException("Cancellation token for pre-decoding thumbnail of media has already been cancelled.")
            }

            // Stored before the task starts, so the caller can cancel it.
            listView2.put(mediaId, cancellationToken.element as CancellationSource)
            val token = cancellationToken.element as CancellationToken
            // View states have nothing to decode; Task.COMPLETED makes the completion listener run
            // right away.
            val task = if (isMediaInfo) {
                val mediaInfo2 = mediaObject as MediaInfo2
                val thumbnailSize = expansionSize(
                    viewMode, mediaInfo2, DisplayMode.NONE
                )
                val mediaSetState = fragment.getMediaSetState()
                // Decoded at the single-span size of the mode.
                MediaFocusChecker.decodeThumbnail(
                    mediaSetState,
                    mediaInfo2,
                    thumbnailSize,
                    token,
                    MediaKeyIds.keyE or MediaKeyIds.keyD,
                    4
                ).also { it.addCompletionListener(MediaClickHandler(fragment, mediaInfo2, 0)) }
            } else {
                // Nothing to decode for a view state.
                Task.COMPLETED
            }

            // GridItemAction receives the token reference, position and id when the task ends.
            task.addCompletionListener(GridItemAction(cancellationToken, fragment, position, mediaId))
        }

        /**
         * Evicts the item's cached thumbnail and then cancels its pre-decode.
         */
        fun cancelPreDecodeThumbnail(
            fragment: MediaGridFragment<*>,
            viewMode: ViewMode2,
            listView: LongSparseArray<CancellationSource>?,
            mediaObject: Any,
        ) {
            // Only media and view states are handled.
            val isMediaInfo = mediaObject is MediaInfo2
            if (!isMediaInfo && mediaObject !is ViewState) {
                return
            }

            var isCached = false
            if (isMediaInfo) {
                val mediaInfo2 = mediaObject as MediaInfo2
                val viewModel = fragment.viewModel
                if (viewModel != null) {
                    val thumbnailCache = viewModel.thumbnailCache
                    if (thumbnailCache != null) {
                        // Eviction uses the same size as preDecodeThumbnail.
                        isCached = MediaThumbnailCache.evict(
                            thumbnailCache,
                            mediaInfo2,
                            expansionSize(viewMode, mediaInfo2, DisplayMode.NONE)
                        )
                    }
                }
            }
            // The source is cancelled and the id dropped from loadQueue only when the eviction
            // succeeded.
            if (isCached) {
                val mediaId = fragment.getMediaId(mediaObject)
                if (listView != null) {
                    // A missing map or entry is skipped.
                    LongSparseArrayUtil.getOrNull(listView, mediaId)?.cancel()
                }
                // The id may be pre-decoded again.
                fragment.loadQueue.remove(mediaId)
            }
        }

        /**
         * Despite the name, the IsChangingViewMode property: true while a view-mode change runs.
         */
        @JvmField val FastScrollerEnabledKey = PROP_IS_CHANGING_VIEW_MODE
        /**
         * Alias of PROP_IS_OPENING_FILMSTRIP.
         */
        @JvmField val IS_OPENING_FILMSTRIP = PROP_IS_OPENING_FILMSTRIP
        /**
         * Alias of PROP_IS_SCROLLING_MEDIA_LIST_VIEW.
         */
        @JvmField val IS_SCROLL_SUPPRESSED = PROP_IS_SCROLLING_MEDIA_LIST_VIEW
        /**
         * Alias of PROP_IS_CLOSING_FILMSTRIP.
         */
        @JvmField val IS_TRANSITIONING = PROP_IS_CLOSING_FILMSTRIP
        /**
         * Alias of PROP_IS_USER_SCROLLING_MEDIA_LIST_VIEW.
         */
        @JvmField val fastScrollCancelState = PROP_IS_USER_SCROLLING_MEDIA_LIST_VIEW

        /**
         * Scroll flag bit that makes the scroll-to-top paths snap.
         */
        val FLAG_SCROLL_SNAP: Long = OWN_FLAG_FIRST

        /**
         * Alias of PROP_NEXT_VIEW_MODE.
         */
        val TARGET_VIEW_MODE: PropertyKey<ViewMode2?> = PROP_NEXT_VIEW_MODE

        val decelerateInterpolator: DecelerateInterpolator = DECELERATE_INTERPOLATOR

        val decelerateInterpolatorMild: DecelerateInterpolator = DECELERATE_INTERPOLATOR_MILD

        /**
         * Alias of EVENT_MEDIA_LIST_VIEW_SCROLLED.
         */
        @JvmField val mediaListKey = EVENT_MEDIA_LIST_VIEW_SCROLLED
        /** The view mode being changed to (PROP_NEXT_VIEW_MODE), read beside the current one. */
        val previousViewMode: PropertyKey<ViewMode2?> = PROP_NEXT_VIEW_MODE
        /**
         * Pool of pre-decode maps that onDestroyView fills.
         */
        val recycledLongSparseArrays: Stack<LongSparseArray<CancellationSource>> = Stack()

        @JvmField
        val IS_SCALE_GESTURE_DETECTED: PropertyKey<Boolean> = PROP_IS_SCALE_GESTURE_DETECTED
        /** How far the first item scrolled above the list's top padding (PROP_MEDIA_LIST_VIEW_SCROLL_Y). */
        @JvmField
        val MEDIA_LIST_TOP_OFFSET: PropertyKey<Float> = PROP_MEDIA_LIST_VIEW_SCROLL_Y

        // Recycled view pool capacity per view mode for view type 0
        val ITEM_VIEW_POOL_SIZES: IntArray = VIEW_MODE_BATCH_SIZES

        // Recycled view pool capacity per view mode for view type 2
        val SECTION_VIEW_POOL_SIZES: IntArray = VIEW_MODE_SMALL_BATCH_SIZES

        // Recycled view pool capacity per view mode for view type 1
        val YEAR_VIEW_POOL_SIZES: IntArray = VIEW_MODE_EXTRA_BATCH_SIZES

        /**
         * Scroll flag bit that raises IS_SCROLL_SUPPRESSED during a scroll.
         */
        val FLAG_SCROLL_ANIMATED: Long = OWN_FLAG_SECOND

        /**
         * One frame of a view-mode change from [viewMode] to [targetMode] at [progress] (0..1):
         * the list being left fades out by progress 2/3 and the incoming one fades in after 0.5,
         * so the two barely overlap. Unless both modes are selectable grids, the two lists also
         * scale around the pivot startChangingViewMode set, the incoming one from where that
         * left it (1.33 toward a later mode, 0.75 toward an earlier one) to 1.
         */
        @JvmStatic
        fun updateViewModeTransition(
            fragment: MediaGridFragment<*>,
            viewMode: ViewMode2,
            targetMode: ViewMode2,
            model: MediaGridViewModel,
            progress: Float,
        ) {
            // A target without a display list is not drawn.
            if (model.getDisplayMediaList(targetMode) == null) {
                return
            }
            // Only transitions involving a non-selectable mode scale the lists.
            val scaled = !MediaGridViewModel.isSelectableViewMode(viewMode) ||
                !MediaGridViewModel.isSelectableViewMode(targetMode)
            // A cancelled change (filmstripRequested, progress flipped by toggleFilmstrip) runs
            // back: the target list is the one leaving and the current one comes back.
            val cancelling = fragment.filmstripRequested
            // Roles swap while cancelling.
            val leavingMode = if (cancelling) targetMode else viewMode
            val incomingMode = if (cancelling) viewMode else targetMode
            // Compares enum order.
            val towardLater = incomingMode > leavingMode
            // Leaving list alpha: progress 0.5 gives 0.25, and from 2/3 it is 0.
            fragment.getMediaListView(leavingMode)?.let { leaving ->
                leaving.alpha = 1 - Math.min(1.0f, 1.5f * progress)
                // Toward a later mode the leaving list shrinks to 0.75; toward an earlier one it
                // grows to 1.33.
                if (scaled) {
                    val scale = if (towardLater) 1 - 0.25f * progress else 1 + 0.33f * progress
                    leaving.scaleX = scale
                    leaving.scaleY = scale
                }
            }
            // The incoming list is made visible before its alpha is set.
            fragment.getMediaListView(incomingMode)?.let { incoming ->
                incoming.visibility = View.VISIBLE
                // Hidden until 0.5, then linear: 0.75 gives 0.5.
                incoming.alpha = if (progress <= 0.5f) 0.0f else 2.0f * (progress - 0.5f)
                if (scaled) {
                    // From the start scale to 1: at 0.5 toward a later mode it is 1.33 − 0.165 =
                    // 1.165.
                    val scale = if (towardLater) 1.33f - 0.33f * progress else 0.75f + 0.25f * progress
                    incoming.scaleX = scale
                    incoming.scaleY = scale
                }
            }
        }

        /**
         * Brings [mediaKey] (the filmstrip's current media) into view in every selectable view
         * mode of [fragment] (scrollToMediaKey).
         */
        @JvmStatic
        fun setSelectedMediaKey(fragment: MediaGridFragment<*>, mediaKey: MediaKey) {
            // Same as scrollToMediaKey.
            scrollToMediaKey(fragment, mediaKey)
        }

        /** Pinch steps of the grouped modes (MediaScaleGestureListener, year-group click). */
        @JvmField
        val groupedViewModes: Array<ViewMode2> = GROUPED_VIEW_MODES

        /** Pinch steps of the plain modes (MediaScaleGestureListener). */
        @JvmField
        val zoomInViewModes: Array<ViewMode2> = PLAIN_VIEW_MODES

        /** Whether the screen's header is shown (Fragment.headerVisibleProperty). */
        @JvmField
        val HEADER_KEY: PropertyKey<Boolean> = Fragment.headerVisibleProperty

        /**
         * Alias of PROP_IS_OPENING_FILMSTRIP.
         */
        @JvmField
        val isOpeningFilmstripProperty: PropertyKey<Boolean> = PROP_IS_OPENING_FILMSTRIP

        /**
         * Cancellation sources of finished pre-decodes, reused by the next ones (GridItemAction
         * gives a token back once its media left idIndexMaps; preDecodeThumbnail takes one).
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val recycledTokens: Stack<Any?> = pooledViewStack as Stack<Any?>

        /**
         * Alias of PROP_VIEW_MODE_CHANGING_PROGRESS.
         */
        val VIEW_MODE_PROPERTY: PropertyKey<Float> = PROP_VIEW_MODE_CHANGING_PROGRESS
    }
}

/** Horizontal centre of the view in its parent's coordinates. */
private val View.centerX: Float
    get() = (left + right) / 2f

/** Vertical centre of the view in its parent's coordinates. */
private val View.centerY: Float
    get() = (top + bottom) / 2f

/**
 * Ends the touch gesture the list is tracking: it receives an ACTION_CANCEL, so a forwarded drag
 * or fling stops where it is.
 */
private fun RecyclerView.cancelTouch() {
    // Both event times are now.
    val now = SystemClock.uptimeMillis()
    // An ACTION_CANCEL at (0, 0) with no meta state.
    val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
    // Sent straight to the list.
    dispatchTouchEvent(cancelEvent)
    // Recycling returns the event to MotionEvent's pool.
    cancelEvent.recycle()
}

/**
 * Whether the cell's thumbnail loading runs (MediaGridViewHolder.active): the grid switches it off
 * while a list is fast-scrolled and on again afterwards.
 */
private var MediaGridViewHolder.animated: Boolean
    get() = active
    set(value) {
        // Writes through setActive.
        setActive(value)
    }

/** The holder predicate the grid matches media with (KeyEqualityPredicate kinds 2 and 3). */
private typealias MediaInfoMatcher = KeyEqualityPredicate

/** The end callback of a media transition (MediaTransitionCallback, mode 0 from and 1 to the grid). */
private typealias MediaTransitionEndCallback = MediaTransitionCallback

/** The per-list actions forEachMediaListView runs (MediaGridFragmentCallback kinds 3 and 5). */
private typealias MediaListViewCallback = MediaGridFragmentCallback

/** The actions the grid runs on the filmstrip's pages (FilmstripHolderAction2 kinds). */
private typealias FilmstripPageAction = FilmstripHolderAction2

/** The actions the grid runs on its own cells (FilmstripHolderAction2 kind 9: transform reset). */
private typealias MediaGridHolderAction = FilmstripHolderAction2

/** How many lines the cell spans (SpanItem.lineSpan). */
private val SpanItem.rowCount: Int
    get() = lineSpan

/** The fractions of the first and last visible lines (findVisibleLineFractions) into [range]. */
private fun SpannedGridLayoutManager.findVisibleRowRange(range: FloatArray): Boolean = findVisibleLineFractions(range)

/** The lines laid out on screen (getVisibleLineRange). */
private fun SpannedGridLayoutManager.getVisibleRange() = visibleLineRange

/** The adapter positions of [line], one per span, -1 where empty (getLinePositions). */
private fun SpannedGridLayoutManager.getPositionsInLine(positions: IntArray, line: Int): Boolean =
    getLinePositions(positions, line)

/** Posts the runnable again [delayMs] from now, dropping a pending run (ScheduledRunnable.restartDelayed). */
private fun ScheduledRunnable.reschedule(delayMs: Long): Boolean = restartDelayed(delayMs)

/** The section header a date-label holder shows (its bound element). */
private val TagLabelHolder.tags: MediaSectionHeader?
    get() = element as? MediaSectionHeader

/** The date text of a date-label holder. */
private val TagLabelHolder.timeLabel: TextView
    get() = dateView

/** Shows [header]'s tags in the holder again (after the selection state flipped). */
private fun TagLabelHolder.applyTags(header: MediaSectionHeader) {
    // Forwards to bindTags.
    bindTags(header)
}

