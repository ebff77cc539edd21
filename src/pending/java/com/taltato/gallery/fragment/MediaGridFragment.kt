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
import app.event.EventKey
import app.gallery.filter.ViewMode2
import app.gallery.ui.SpanInfo
import app.gallery.ui.TagLabelHolder
import app.layout.LayoutCache
import app.layout.LayoutSnapshot
import app.layout.LayoutState
import com.taltato.gallery.media.MediaSource
import app.pool.IntArrayPool
import app.property.PropertyKey
import app.primitives.SceneDispatchState
import app.scene.SceneStyle
import app.scene.SceneStyles
import app.task.ScheduledRunnable
import app.task.SchedulingPolicy
import app.task.ThreadLocalHolder
import app.protobuf.Preconditions
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView
import java.util.HashSet
import java.util.Stack
import java.util.concurrent.atomic.AtomicLong

/**
 * The per-view-mode arrays below all hold VIEW_MODE_COUNT entries. A mode's slot in each of them
 * is read with the same index, and the companion tables say that index is the view mode ordinal.
 */
abstract class MediaGridFragment<TViewModel : MediaGridViewModel>(
    fragmentClass: Class<*>
) : SelectableMediaListFragment<TViewModel>(fragmentClass) {

    // Runs on the main thread, synchronized with vsync
    @JvmField
    val backAnimatorUpdater: ScheduledRunnable = run {
        val policy = SchedulingPolicy.VSYNC
        val task = MediaGridRunnable(this, 16)
        // The thread-local holder is read here for its side effect alone; the result is kept in a
        // local that nothing uses.
        @Suppress("UNUSED_VARIABLE")
        val threadLocal = ThreadLocalHolder.current
        // The handler is fetched from Preconditions, so this task is always posted to the main
        // thread, whichever thread builds the fragment.
        val handler = Preconditions.mainHandler()
        ScheduledRunnable(handler, policy, task)
    }

    @JvmField
    val columnVisibility: BooleanArray = BooleanArray(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val layoutStates: Array<LayoutState?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnWidths: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val gridInsets: Array<Insets?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val tempRect: Rect = Rect()

    @JvmField
    var disposables: CloseableCollection = CloseableCollection()

    /**
     * -1 is the value used before any fast scroll has begun.
     */
    @JvmField
    var fastScrollStartTime: Long = -1L

    @JvmField
    val gridSizes: Array<IntArray?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnSelections: Array<CloseableCollection?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnRanges: Array<ChangeAwareList?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnPivots: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnScales: FloatArray = FloatArray(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    var bottomSheetState: SortComparator = SortComparator.HIDDEN

    @JvmField
    val mediaListViews: Array<RecyclerView?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnHeaders: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val tagLabelHolders: Array<TagLabelHolder?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnFooters: Array<View?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val columnHeights: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT)

    /**
     * These updaters each wrap the same MediaGridRunnable type with a different integer code (17,
     * 18, 19, 2, 3 and 4). The code is what tells them apart, so no two fields here should share
     * one. The scheduling source is this fragment, where backAnimatorUpdater above uses the main
     * handler instead.
     */
    @JvmField
    val deferredUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 17))

    @JvmField
    val dismissedMediaKeys: HashSet<Any?> = HashSet()

    /**
     * -1 means no item has been selected yet. It is one below the first valid index, 0.
     */
    @JvmField
    var lastSelectedIndex = -1

    @JvmField
    val pendingDeselectKeys: HashSet<Any?> = HashSet()

    /**
     * These start as NaN, not 0, so the code can tell a value that was never set apart from a real
     * zero coordinate or progress.
     */
    @JvmField
    var transitionProgress = Float.NaN

    @JvmField
    var lastScrollFraction = Float.NaN

    /**
     * -1 means no touch is being tracked.
     */
    @JvmField
    var activeTouchId = -1

    @JvmField
    var scaleFocusX = Float.NaN

    @JvmField
    var scaleFocusY = Float.NaN

    /**
     * Two slots, kept in step with the two-entry spanProgress array length.
     */
    @JvmField
    val spanProgress: FloatArray = FloatArray(2)

    @JvmField
    val firstHolderRef: MutableRef = MutableRef(null)

    @JvmField
    val transitionHolderRef: MutableRef = MutableRef(null)

    /**
     * The pool is created with the argument 4.
     */
    @JvmField
    val intArrayPool: IntArrayPool = IntArrayPool(4)

    @JvmField
    val layoutSpanCache: SparseArray<Any?> = SparseArray()

    @JvmField
    val layoutCache: LayoutCache = LayoutCache()

    @JvmField
    val listViewLocation: IntArray = IntArray(2)

    @JvmField
    val idIndexMaps: Array<LongSparseArray<*>?> = arrayOfNulls(ViewMode2.VIEW_MODE_COUNT)

    @JvmField
    val expandAnimatorUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 18))

    @JvmField
    val selectModeChangedUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 19))

    @JvmField
    val resumeViewModeAnimationUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 2))

    @JvmField
    val deselectAllUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 3))

    @JvmField
    val dividerAnimatorUpdater: ScheduledRunnable = ScheduledRunnable(this, MediaGridRunnable(this, 4))

    @JvmField
    val isFilmstripEnabled = true

    @JvmField
    val containerViewId = 2131362157

    @JvmField
    var sceneStyle: SceneStyle = SceneStyles.DEFAULT

    @JvmField
    var activeIndex = 0

    @JvmField
    var wholeDecorator: ScheduledRunnable? = null

    @JvmField
    var alphaOut: ScheduledRunnable? = null

    @JvmField
    var prevCountWithoutGrid: ScheduledRunnable? = null

    @JvmField
    var filmstripFragment: FilmstripFragment? = null

    @JvmField
    var autoScrollAmount = 0

    @JvmField
    var animationStartTime: Long = 0L

    @JvmField
    var mediaListLoader: ScheduledRunnable? = null

    @JvmField
    var viewModeAnimator: ScheduledRunnable? = null

    @JvmField
    var cachedScale = 0.0f

    @JvmField
    var gridScrollOffset = 0

    @JvmField
    var isRestoring = false

    @JvmField
    var autoScrollSpeed = 0.0f

    @JvmField
    var hasPendingLayout = false

    @JvmField
    var containerReady = false

    @JvmField
    var isDragging = false

    @JvmField
    var filmstripRequested = false

    @JvmField
    var alwaysDragSelect = false

    @JvmField
    var deselectMode = false

    @JvmField
    var fastScrollVelocity = 0.0f

    @JvmField
    var fastScrollOffset = 0

    @JvmField
    var fastScrollerThumb: View? = null

    @JvmField
    var emptyView: View? = null

    @JvmField
    var bottomBar: View? = null

    @JvmField
    var itemWidth = 0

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

    @JvmField
    var coverView: View? = null

    @JvmField
    var dataSource: MediaSource? = null

    @JvmField
    var lastTouchX = 0.0f

    @JvmField
    var lastTouchY = 0.0f

    @JvmField
    var gestureDetector: GestureDetector? = null

    @JvmField
    var scaleGestureDetector: ScaleGestureDetector? = null

    @JvmField
    var headerContainer: ViewGroup? = null

    @JvmField
    var filmstripContainer: FrameLayout? = null

    @JvmField
    var mediaViewState: SceneDispatchState? = null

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

    @JvmField
    var lastAutoScrollTime: Long = 0L

    @JvmField
    var pendingViewMode: ScheduledRunnable? = null

    @JvmField
    var gridDecorator: ScheduledRunnable? = null

    @JvmField
    var userScrolledMediaList: ScheduledRunnable? = null

    @JvmField
    var filmstripSpring: ScheduledRunnable? = null

    @JvmField
    var deselectTimer: ScheduledRunnable? = null

    @JvmField
    var applyTransientsAnimator: ScheduledRunnable? = null

    @JvmField
    var activeLoader: ScheduledRunnable? = null

    @JvmField
    var isTransitionCancelled = false

    @JvmField
    var resumeAnimator: ScheduledRunnable? = null

    companion object {
        @JvmField
        val OWN_FLAG_FIRST: Long

        @JvmField
        val OWN_FLAG_SECOND: Long

        /**
         * Both values are computed once, when the class loads; they are stable for the life of the
         * process and need not be persisted across runs.
         */
        init {
            // Own flags continue after those allocated by the parent class
            val flagCounter = AtomicLong((SelectableMediaListFragment.STATE_FLAGS.value as AtomicLong).get())
            // FIRST is claimed before SECOND, so swapping these two lines swaps which bit each
            // constant holds.
            OWN_FLAG_FIRST = flagCounter.getAndUpdate(FlagShifter())
            OWN_FLAG_SECOND = flagCounter.getAndUpdate(FlagShifter())
        }

        @JvmField
        val EVENT_MEDIA_LIST_VIEW_SCROLLED = EventKey(MediaGridFragment::class.java, "MediaListViewScrolled")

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
         * The default is NaN, so observers can tell "no scroll position known yet" apart from
         * scroll offset 0.
         */
        @JvmField
        val PROP_MEDIA_LIST_VIEW_SCROLL_Y = PropertyKey(MediaGridFragment::class.java, "MediaListViewScrollY", Float.NaN, 48)

        /**
         * This key passes 56 where all the others pass 48, so its property behaves differently
         * from theirs.
         */
        @JvmField
        val PROP_MEDIA_LIST_VIEW_VIEWPORT_TOP = PropertyKey(MediaGridFragment::class.java, "MediaListViewViewportTop", 0, 56)

        @JvmField
        val PROP_NEXT_VIEW_MODE = PropertyKey(MediaGridFragment::class.java, "NextViewMode", null, 48)

        @JvmField
        val PROP_VIEW_MODE = PropertyKey(MediaGridFragment::class.java, "ViewMode", ViewMode2.PLAIN, 48)

        /**
         * NaN is the default here, which separates "no view mode change in progress" from a change
         * that is at progress 0.
         */
        @JvmField
        val PROP_VIEW_MODE_CHANGING_PROGRESS = PropertyKey(MediaGridFragment::class.java, "ViewModeChangingProgress", Float.NaN, 48)

        /**
         * A factor of 1.8 slows the end of an animation more sharply than the mild 1.5
         * interpolator below it.
         */
        @JvmField
        val DECELERATE_INTERPOLATOR = DecelerateInterpolator(1.8f)

        @JvmField
        val DECELERATE_INTERPOLATOR_MILD = DecelerateInterpolator(1.5f)

        @JvmField
        val SPAN_2X2 = SpanInfo(2, 2)

        @JvmField
        val SPAN_2X1 = SpanInfo(2, 1)

        @JvmField
        val SPAN_1X2 = SpanInfo(1, 2)

        /**
         * Plain modes are listed from larger to smallest.
         */
        @JvmField
        val PLAIN_VIEW_MODES: Array<ViewMode2> = arrayOf(ViewMode2.PLAIN_LARGER, ViewMode2.PLAIN, ViewMode2.PLAIN_SMALLEST)

        /**
         * Grouped modes run from finest (DAY) to coarsest (YEAR).
         */
        @JvmField
        val GROUPED_VIEW_MODES: Array<ViewMode2> = arrayOf(ViewMode2.DAY, ViewMode2.MONTH, ViewMode2.YEAR)

        // Per view mode, indexed by view mode ordinal
        @JvmField
        val VIEW_MODE_BATCH_SIZES: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT).apply {
            // Every slot not set here stays 0, so only a view mode ordinal listed here has a
            // nonzero batch size. The assignments touch separate slots, so their order has no
            // effect.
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
            // Only ordinals 4 through 7 get a value; every other ordinal reads 0 from this table.
            this[5] = 16
            this[4] = 8
            this[6] = 16
            this[7] = 16
        }

        @JvmField
        val VIEW_MODE_EXTRA_BATCH_SIZES: IntArray = IntArray(ViewMode2.VIEW_MODE_COUNT).apply {
            // Only ordinal 8 is set. The array length comes from VIEW_MODE_COUNT, so that count
            // has to be at least 9, or this line throws ArrayIndexOutOfBoundsException while the
            // class loads.
            this[8] = 8
        }

        /**
         * These stacks live in the companion object, so every MediaGridFragment instance shares
         * them.
         */
        @JvmField
        val FREE_STACK_PRIMARY: Stack<Any?> = Stack()

        @JvmField
        val FREE_STACK_SECONDARY: Stack<Any?> = Stack()
    }
}
