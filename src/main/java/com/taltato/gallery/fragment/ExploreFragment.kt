/*
 * Runs the explore page: a scroll view holding a header, a container of thumbnail holders for the
 * view model's face group items, and a grid of scene groups. onViewCreated looks up the views,
 * takes the NestedScrollView's private OverScroller by reflection, and runs the scheduled gates.
 * rebuildMediaSetViews reuses detached holders from a stack before creating new ones. A tap on a
 * media set opens the media grid through EntryActivity, either at once or after a delay; while a
 * delayed open is queued, pendingMediaSet refuses further taps, and onPause clears it.
 * Subscriptions to the view model and the activity go through addCloseable.
 */
package com.taltato.gallery.fragment

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.OverScroller
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeKeys
import app.collection.PlainList
import app.collection.TaskUtils
import app.core.LazyComponent
import app.core.PermissionFlagsSource
import app.core.ManagerRunnable as TaskRunner
import app.entry.callbacks.ViewMode
import app.gallery.filter.TaskResultHandler
import app.gallery.ui.BindingHolder
import app.gallery.ui.ExploreThumbnailHolder
import app.media2.MediaSet as MediaSetDetails
import app.media2.MediaSetKey
import app.event.AppPrefs
import app.property.PropertyKey
import app.task.ScheduledRunnable
import com.taltato.gallery.R
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.activity.EntryActivity
import com.taltato.gallery.lifecycle.ExploreViewModel
import com.taltato.gallery.lifecycle.MediaViewModel
import java.io.Closeable
import java.util.Stack

class ExploreFragment : MediaFragment<ExploreViewModel>(ExploreViewModel::class.java) {

    /**
     * Scrolling flags default to false and SCROLL_Y_PROPERTY defaults to NaN until onViewCreated
     * sets it to 0.
     */
    companion object {
        @JvmField
        val IS_SCROLLING_PROPERTY =
            PropertyKey(ExploreFragment::class.java, "IsScrolling", false)
        @JvmField
        val IS_USER_SCROLLING_PROPERTY =
            PropertyKey(ExploreFragment::class.java, "IsUserScrolling", false)
        @JvmField
        val SCROLLED_PROPERTY = AppPrefs(ExploreFragment::class.java, "Scrolled")
        @JvmField
        val SCROLL_Y_PROPERTY =
            PropertyKey(ExploreFragment::class.java, "ScrollY", Float.NaN)
    }

    /**
     * Holds the elapsedRealtime of the first creation, carried across recreation under
     * "creation_time" in the saved state.
     */
    @JvmField
    var creationTime = 0L
    @JvmField
    var headerButton: View? = null
    @JvmField
    var headerTitle: TextView? = null
    var headerView: View? = null
    @JvmField
    var exploreRecyclerView: RecyclerView? = null

    @JvmField
    var hasPendingScroll = false
    /**
     * Two-element array for x and y, reused across calls instead of allocated each time.
     * locationBuffer refers to this same array, so a write through either name shows through the
     * other.
     */
    @JvmField
    val locationOnScreen = IntArray(2)
    /** The same buffer under the name the scroll handler uses. */
    @JvmField
    val locationBuffer = locationOnScreen
    @JvmField
    val viewModelHolder = LazyComponent(
        PermissionFlagsSource::class.java,
        false,
        ExploreFragmentCallback(this, 1)
    )

    /**
     * The four gates wrap the same runnable class with indexes 0 to 3. Each gate is either posted
     * through postIfAbsent or run at once through runImmediately.
     */
    @JvmField
    val mediaSetLoadGate = ScheduledRunnable(ExploreVisibilityRunnable(this, 0))
    @JvmField
    var mediaSetContainer: ViewGroup? = null
    /**
     * Holders currently attached to mediaSetContainer, in the order of the view model's face group
     * items.
     */
    @JvmField
    val mediaSetViews = PlainList<ExploreThumbnailHolder>(0, 0)
    @JvmField
    val mediaLoadGate = ScheduledRunnable(ExploreVisibilityRunnable(this, 1))

    @JvmField
    var isAwaitingRefresh = false
    @JvmField
    var overScroller: OverScroller? = null
    @JvmField
    val refreshGate = ScheduledRunnable(ExploreVisibilityRunnable(this, 3))

    @JvmField
    var scrollAnimator: ScheduledRunnable? = null
    @JvmField
    var scrollContent: View? = null
    @JvmField
    val scrollGate = ScheduledRunnable(ExploreVisibilityRunnable(this, 2))
    @JvmField
    var scrollToTopButton: View? = null
    @JvmField
    var scrollUpdater: ScheduledRunnable? = null
    @JvmField
    var scrollView: NestedScrollView? = null

    /**
     * Non-null only while a delayed open is queued. While it is set, onMediaSetClick returns
     * false, and onPause sets it back to null.
     */
    @JvmField
    var pendingMediaSet: MediaSetKey? = null

    /** [pendingMediaSet] through the accessors the media-detail runnable calls. */
    fun getPendingMediaSet(): MediaSetKey? = pendingMediaSet

    fun setPendingMediaSet(mediaSet: MediaSetKey?) {
        pendingMediaSet = mediaSet
    }
    /**
     * Pool of holders detached by rebuildMediaSetViews, with their element cleared. It is drained
     * before any new holder is created.
     */
    @JvmField
    val recycledViews = Stack<BindingHolder>()

    /**
     * Limits scrollY to the range 0 to content height minus the scroll view's inner height.
     * Example: content 2000, view 800 with 50 padding top and bottom gives an inner height of 700
     * and a maximum of 1300, so 1500 becomes 1300 and -20 becomes 0. When the content is shorter
     * than the viewport, the result is 0. The input is returned unchanged while either view is
     * unset.
     */
    fun clampScrollY(scrollY: Int): Int {
        val scrollView = scrollView
        if (scrollView == null) {
            return scrollY
        }

        val scrollContent = scrollContent
        if (scrollContent == null) {
            return scrollY
        }

        return Math.max(
            0,
            Math.min(
                scrollY,
                scrollContent.height - (scrollView.height - scrollView.paddingTop - scrollView.paddingBottom)
            )
        )
    }

    /**
     * Returns false when the activity is not an EntryActivity, when the view mode is not EXPLORE,
     * or when another open is already queued. Otherwise it returns the result of opening the media
     * grid, either directly or by posting a delayed runnable.
     */
    fun onMediaSetClick(mediaSetDetails: MediaSetDetails): Boolean {
        val activity = activity as? EntryActivity ?: return false

        if (activity.getProperty(EntryActivity.viewModeProperty) != ViewMode.EXPLORE) {
            Log.println(
                6,
                TaskUtils.galleryTag(logTag),
                "onMediaSetClick, current view mode is ${activity.getProperty(EntryActivity.viewModeProperty)}"
            )
            return false
        }

        if (pendingMediaSet != null) {
            Log.println(
                5,
                TaskUtils.galleryTag(logTag),
                "onMediaSetClick, opening media grid for media set $pendingMediaSet"
            )
            return false
        }

        Log.println(
            3,
            TaskUtils.galleryTag(logTag),
            "onMediaSetClick, media set: ${mediaSetDetails.key}"
        )

        // Example: a refreshing set waits 200 ms, or 400 ms when there is no view model or the
        // first media sync has not completed.
        if (mediaSetDetails.delayOpening) {
            var delay = 200L
            val key = mediaSetDetails.key
            val viewModel = viewModel
            if (viewModel == null || !(viewModel.getProperty(MediaViewModel.isFirstMediaSynchronizationCompletedProperty) as Boolean)) {
                Log.println(
                    5,
                    TaskUtils.galleryTag(logTag),
                    "onMediaSetClick, delay opening media grid because media set $key is refreshing and first media sync is not completed"
                )
                delay = 400L
            } else {
                Log.println(
                    5,
                    TaskUtils.galleryTag(logTag),
                    "onMediaSetClick, delay opening media grid because media set $key is refreshing"
                )
            }

            // This is set before posting so that taps made during the delay are refused. The
            // result is whether postDelayed queued the runnable.
            pendingMediaSet = key
            return mainHandler.postDelayed(TaskRunner(this, mediaSetDetails, activity, 8), delay)
        }

        return activity.openMediaSetMediaGrid(false, mediaSetDetails.key, true)
    }

    /**
     * Sets up the scene group grid once the window insets are known: as many columns of
     * scene_group_item_size as the inner width holds (at least one), cells as wide as a column
     * (the item size while the list has no width yet), and the view model's scene groups as items.
     */
    fun onExploreRecyclerViewReady(recyclerView: RecyclerView) {
        val viewModel = viewModel ?: return
        val itemSize = resources.getDimensionPixelSize(R.dimen.scene_group_item_size)
        val innerWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        // Example: width 1080 with 24 padding on each side and an item size of 300 gives an inner
        // width of 1032, 3 columns and a column width of 344. An inner width of 0 gives 1 column
        // with cells of the item size.
        val columnCount = Math.max(1, innerWidth / itemSize)
        val columnWidth = if (innerWidth > 0) innerWidth / columnCount else itemSize
        // Uses a grid manager whose predictive item animations are turned off.
        recyclerView.layoutManager = ExploreGridLayoutManager(recyclerView.context, columnCount)
        recyclerView.adapter = ExploreGridAdapter(this, viewModel.sceneGroupUpdateTrigger, columnWidth)
    }

    /** Rebuilds the media set views after a change the list cannot apply per index. */
    fun refreshMediaSetViews() = rebuildMediaSetViews()

    /**
     * Does nothing without a container. Otherwise it detaches every view, clears each holder's
     * element and pushes the holder onto recycledViews. It then attaches one holder per face group
     * item, popping a pooled holder before creating a new one.
     */
    fun rebuildMediaSetViews() {
        val container = mediaSetContainer
        if (container == null) {
            return
        }

        container.removeAllViews()
        for (view in mediaSetViews) {
            view.element = null
            recycledViews.push(view)
        }

        mediaSetViews.clear()
        val trigger = viewModel?.faceGroupUpdateTrigger
        if (trigger != null) {
            for (mediaSet in trigger) {
                val holder = if (recycledViews.isEmpty()) {
                    val newHolder = ExploreThumbnailHolder(this, container)
                    newHolder.clickListener = ExploreFragmentCallback(this, 0)
                    newHolder
                } else {
                    // Only ExploreThumbnailHolders are pushed onto recycledViews here, so this
                    // cast matches what the pool receives.
                    recycledViews.pop() as ExploreThumbnailHolder
                }

                holder.element = mediaSet
                mediaSetViews.add(holder)
                container.addView(holder.itemView)
            }
        }

        // After a rebuild, mediaSetLoadGate is posted if it is not already queued. An already
        // scheduled mediaLoadGate runs now rather than waiting; otherwise it is posted.
        mediaSetLoadGate.postIfAbsent()
        if (mediaLoadGate.isScheduled()) {
            mediaLoadGate.runImmediately()
        } else {
            mediaLoadGate.postIfAbsent()
        }
    }

    override fun onPropertyChanged(
        property: PropertyKey<*>,
        oldValue: Any?,
        newValue: Any?
    ) {
        // Logs changes to the two scrolling flags before handing the change to super.
        if (property == IS_SCROLLING_PROPERTY) {
            TaskUtils.logPropertyChange(logTag, IS_SCROLLING_PROPERTY, oldValue, newValue)
        } else if (property == IS_USER_SCROLLING_PROPERTY) {
            TaskUtils.logPropertyChange(logTag, IS_USER_SCROLLING_PROPERTY, oldValue, newValue)
        }

        super.onPropertyChanged(property, oldValue, newValue)
        // Any change to the navigation bar or safe layout insets posts scrollGate with -1 once
        // super has processed the change.
        if (property == Fragment.fullSizeNavigationBarProperty ||
            property == Fragment.horizontalNavigationBarProperty ||
            property == Fragment.navigationBarSizeProperty ||
            property == Fragment.safeLayoutInsetsProperty
        ) {
            scrollGate.postIfAbsent(-1L)
        }
    }

    /**
     * Returns false when no OverScroller exists, or when the scroll view or header is unset.
     * Without a BaseActivity it jumps to the top. Example: header top 400 with margin 0, scrollY
     * 350 and activity header bottom 120 gives 400 - 350 = 50 < 120, so scrollY becomes paddingTop
     * - 120.
     */
    fun collapseHeaderIfNeeded(): Boolean {
        if (!stopScroll()) {
            return false
        }
        val scrollView = scrollView ?: return false

        val baseActivity = activity as? BaseActivity ?: run {
            scrollView.scrollY = 0
            return true
        }

        val headerView = headerView ?: return false
        val topOffset = headerView.top - ((headerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        // Only scroll when the header sits above the bottom edge of the activity header.
        if (topOffset - clampScrollY(scrollView.scrollY) < (baseActivity.getProperty(
                BaseActivity.headerBottomProperty
            ) as Number).toInt()
        ) {
            scrollView.scrollY = scrollView.paddingTop - (baseActivity.getProperty(
                BaseActivity.headerBottomProperty
            ) as Number).toInt()
        }
        return true
    }

    /**
     * Aborts any running fling. Returns true only when the reflected OverScroller exists, which
     * means onViewCreated has run.
     */
    fun stopScroll(): Boolean {
        return overScroller?.apply {
            abortAnimation()
        } != null
    }

    /**
     * Every observer and subscription is registered with addCloseable. Handler index 0 receives
     * face group changes and index 1 receives scene group changes.
     */
    override fun bindViewModel(viewModel: ExploreViewModel) {
        bindMediaViewModel(viewModel)
        addCloseable(
            viewModel.getPropertyObserver(
                MediaViewModel.isFirstMediaSynchronizationCompletedProperty,
                ExploreCallback(this, 0)
            )
        )

        val changedKey = ChangeKeys.CHANGED_KEY
        addCloseable(
            viewModel.faceGroupUpdateTrigger.subscribe(
                changedKey,
                ExploreFragmentHandler(this, 0)
            )
        )

        val sceneGroupSubscription = viewModel.sceneGroupUpdateTrigger.subscribe(
            changedKey,
            ExploreFragmentHandler(this, 1)
        )
        addCloseable(sceneGroupSubscription)
    }

    /**
     * The activity's footer top, header bottom and header state are observed only when the host is
     * a BaseActivity.
     */
    override fun onAttach(context: FragmentActivity) {
        super.onAttach(context)
        (context as? BaseActivity)?.let {
            addCloseable(
                it.observeProperty(
                    BaseActivity.footerTopProperty,
                    ExploreCallback(this, 1)
                )
            )
            addCloseable(
                it.observeProperty(
                    BaseActivity.headerBottomProperty,
                    ExploreScrollHandler(context, this)
                )
            )
            addCloseable(
                it.observeProperty(
                    BaseActivity.headerStateProperty,
                    ExploreScrollHandler(this, context)
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment keeps its first creation time, while a fresh one records the current
        // time.
        creationTime = savedInstanceState?.getLong("creation_time", SystemClock.elapsedRealtime())
            ?: SystemClock.elapsedRealtime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.page_explore, container, false)
    }

    /**
     * Holders stay in mediaSetViews with their elements cleared, so the next rebuild recycles
     * them. Nulling the view fields makes null-checking methods such as clampScrollY and
     * rebuildMediaSetViews leave the destroyed views alone.
     */
    override fun onDestroyView() {
        for (mediaSetView in mediaSetViews) {
            mediaSetView.element = null
        }

        scrollContent = null
        scrollView = null
        mediaSetContainer = null
        headerButton = null
        scrollToTopButton = null
        val adapter = exploreRecyclerView?.adapter
        if (adapter is Closeable) {
            adapter.close()
        }
        exploreRecyclerView = null
        headerView = null
        super.onDestroyView()
    }

    /**
     * Clears the queued media set that the delayed runnable reads through getPendingMediaSet, so
     * taps are accepted again afterwards.
     */
    override fun onPause() {
        val pending = pendingMediaSet
        if (pending != null) {
            Log.println(
                5,
                TaskUtils.galleryTag(logTag),
                "onPause, cancel opening media grid for media set $pending"
            )
            pendingMediaSet = null
        }

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("creation_time", creationTime)
    }

    /**
     * Order matters here. The scroll view and its scroller are set before scrollGate runs, and the
     * holders are rebuilt before mediaSetLoadGate runs. scrollContent is assigned only after
     * refreshGate has run, so until then clampScrollY returns its input unchanged.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nestedScrollView = view.requireViewById<NestedScrollView>(R.id.scrollView)
        // NestedScrollView keeps its OverScroller private; it is needed to abort running flings.
        val scroller = NestedScrollView::class.java.getDeclaredField("mScroller").apply {
            // The field is private, so access must be enabled. getDeclaredField throws
            // NoSuchFieldException if the field is absent.
            isAccessible = true
        }
            .get(nestedScrollView) as OverScroller
        overScroller = scroller
        nestedScrollView.setOnScrollChangeListener(ExploreScrollListener(this))
        scrollView = nestedScrollView
        // Replaces the NaN default so that readers of the scroll position start from 0.
        setPropertyValue(SCROLL_Y_PROPERTY, 0.0f)
        scrollGate.runImmediately()

        val contentView = view.requireViewById<View>(R.id.scrollContent)
        val headerParent = contentView.requireViewById<View>(R.id.header_parent)
        headerParent.requireViewById<View>(R.id.collapse_header_clickbox)
            .setOnClickListener(ExploreClickListener(this, 0))
        headerView = headerParent
        val headerButtonView = contentView.requireViewById<View>(R.id.explore_header_button)
        headerButtonView.setOnClickListener(ExploreClickListener(this, 1))
        headerButton = headerButtonView
        mediaSetContainer = contentView.findViewById<ViewGroup>(R.id.media_set_container)
        rebuildMediaSetViews()
        mediaSetLoadGate.runImmediately()
        val scrollToTopView = contentView.requireViewById<View>(R.id.scroll_to_top_button)
        scrollToTopView.setOnClickListener(ExploreClickListener(this, 2))
        scrollToTopButton = scrollToTopView
        val recyclerView = contentView.requireViewById<RecyclerView>(R.id.explore_recycler_view)
        // The grid's layout manager and adapter are set only after the window insets arrive, in a
        // handler attached to this wait.
        waitForWindowInsetsAsync(this).then(TaskResultHandler(22, this, recyclerView))
        // Lets the list re-measure itself when its items change, instead of keeping a fixed size.
        recyclerView.setHasFixedSize(false)
        exploreRecyclerView = recyclerView
        refreshGate.runImmediately()
        scrollContent = contentView
        headerTitle = view.findViewById<TextView>(R.id.header_title)
        mediaLoadGate.runImmediately()
        val thumbArea = view.requireViewById<View>(R.id.explore_fast_scroller_thumb_area)
        // These refs hold float state that the touch listener keeps across the events of one
        // gesture.
        val touchDownRef = kotlin.jvm.internal.Ref.FloatRef()
        val scrollStartRef = kotlin.jvm.internal.Ref.FloatRef()
        thumbArea.setOnTouchListener(FilmstripTouchListener(this, touchDownRef, scrollStartRef, 0))
    }
}
