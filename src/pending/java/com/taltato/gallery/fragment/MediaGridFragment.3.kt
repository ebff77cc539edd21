package com.taltato.gallery.fragment

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.entry.callbacks.MediaActionDispatcher
import app.collection.ChangeAwareList
import app.collection.CloseableCollection
import app.collection.PlainList
import app.collection.TaskUtils
import com.taltato.gallery.activity.BaseActivity
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import com.taltato.gallery.view.MediaTransitionView
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.gallery.filter.MediaItemKey
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.gallery.filter.ViewState
import app.media2.MediaDataSource
import app.media2.MediaInfo2
import app.media2.MediaInfoHelper
import app.media2.MediaKey
import media2.MediaThumbnailProvider
import app.property.PropertyKey
import state.SerialDisposable
import app.task.ScheduledRunnable
import app.gallery.ui.BindingHolder
import app.gallery.ui.MediaGridViewHolder
import app.gallery.ui.PlaceholderHolder
import app.gallery.ui.ScreenThumbnailHolder
import app.gallery.ui.TagLabelHolder
import app.gallery.ui.ViewItemHolder
import java.io.Closeable

/**
 * Base for grid fragments that show one RecyclerView per ViewMode2 and run the media transition
 * into and out of the filmstrip; per-mode arrays are indexed by ViewMode2.ordinal.
 */
abstract class MediaGridFragment<TViewModel : MediaGridViewModel> :
    SelectableMediaListFragment<TViewModel>() {

    companion object {
        lateinit var FastScrollerEnabledKey: PropertyKey
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey
        lateinit var IS_SCROLL_SUPPRESSED: PropertyKey
        lateinit var IS_TRANSITIONING: PropertyKey
        lateinit var currentViewMode: PropertyKey
        lateinit var fastScrollCancelState: PropertyKey
        lateinit var fastScrollingState: PropertyKey
        lateinit var isMediaListChanged: PropertyKey
    }

    private var containerReady = false
    private var coverView: View? = null
    private var deselectMode = false
    private var dividerAnimator: ScheduledRunnable? = null
    private var fastScrollStartTime = 0L
    private var filmstripFragment: FilmstripFragment? = null
    protected lateinit var dataSource: MediaDataSource
    private var gridDecorator: MediaKey? = null
    private lateinit var defaultInsetsProvider: MediaThumbnailProvider
    private var mediaTransitionView: MediaTransitionView? = null
    private var lastAutoScrollTime = 0L
    private var transitionProgress = 0f
    private var userScrolledMediaList = false

    /**
     * One slot per ViewMode2, indexed by ordinal; -1 marks a mode whose height has not been
     * recorded.
     */
    private val cachedGridHeights = IntArray(ViewMode2.entries.size) { -1 }
    /**
     * Per-mode flag set by bindMediaItem on the first item bound in that mode, so the first-item
     * work runs once per mode.
     */
    private val columnVisibility = BooleanArray(ViewMode2.entries.size)
    private lateinit var gridState: SerialDisposable
    private var transitionMediaKey: MediaKey? = null
    private var gridTransitionHelper: ScheduledRunnable? = null
    private lateinit var adapters: Array<TagLabelHolder?>
    private lateinit var columnRanges: Array<ChangeAwareList<*>?>

    private lateinit var columnSelections: Array<CloseableCollection>
    private lateinit var gridSizes: Array<IntArray>
    private var backAnimator: ScheduledRunnable? = null
    private var disposables = CloseableCollection()
    private lateinit var filmstripBackgroundAnimator: ScheduledRunnable
    private lateinit var gridUpdateJob: ScheduledRunnable
    private lateinit var layoutUpdateFrame: ScheduledRunnable

    /**
     * Selection mode takes priority: when it is active, Back only leaves it. Otherwise, when idle,
     * Back is consumed either to cancel an opening filmstrip or to block Back during a transition.
     */
    override fun onBackPressed(): Boolean {

        var handled = false
        val selectableMediaListViewModel = viewModel as? SelectableMediaListViewModel
        if (selectableMediaListViewModel != null
            && selectableMediaListViewModel.getProperty(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {

            // finish selection mode
            selectableMediaListViewModel.exitSelectionMode()

            // cancel scheduled task
            cancelPendingTasks()

            handled = true
        }

        // An empty branch keeps the result already set by leaving selection mode, so the idle path
        // below is skipped.
        if (handled) {

        } else if (isIdle()) {

            // check opening filmstrip state
            val shouldAnimate = getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean
            // Back is pressed while the filmstrip is still opening, so the open is undone instead
            // of letting the filmstrip stay.
            if (shouldAnimate) {

                // cancel opening filmstrip
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onBackPressed, cancel opening filmstrip")

                // remove filmstrip
                if (filmstripFragment != null) {
                    // The grid is refreshed before detaching, so the item hidden for the
                    // transition is redrawn while the filmstrip goes away.
                    onMediaListChanged()
                    detachFromFilmstrip()
                }

                // The flag is cleared before rollback so the IS_OPENING_FILMSTRIP handler in
                // setValue drops gridDecorator.
                putPropertyValue(IS_OPENING_FILMSTRIP, false)

                val mediaKey = transitionMediaKey
                // The first rollback call, with no callback, tests whether a rollback can run.
                // When it cannot, or no item is in transition, a cancel is scheduled right away.
                if (mediaKey == null || !rollbackMediaTransition(mediaKey, null)) {
                    scheduleTransitionCancel(0L)
                } else {
                    // IS_TRANSITIONING is set before the rollback that has a callback, and cleared
                    // again if that rollback does not start, so the flag never stays set with no
                    // transition running.
                    putPropertyValue(IS_TRANSITIONING, true)
                    if (!rollbackMediaTransition(transitionMediaKey!!, MediaGridFragmentCallback(this, 0))) {
                        putPropertyValue(IS_TRANSITIONING, false)
                    }
                }
            } else {
                // Not opening but busy means a transition is running; Back is still consumed so it
                // cannot break off the animation.
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onBackPressed, intercept during media transitioning")
            }

            // handled
            handled = true
        }

        return handled
    }

    final override fun bindViewModel(viewModel: TViewModel) {
        super.bindViewModel(viewModel)

        val gridViewModel = this.viewModel
        val thumbnailProvider = gridViewModel?.thumbnailCache
        // With a view model and a thumbnail cache, lookups go through that cache; otherwise
        // MediaInfoHelper serves as the fallback provider.
        defaultInsetsProvider = if (gridViewModel != null && thumbnailProvider != null) {
            ThumbnailLookup(thumbnailProvider, this, 3)
        } else {
            MediaInfoHelper
        }

        // subscribe events
        addCloseable(viewModel.subscribe(MediaGridViewModel.displayMediaListsInvalidatedEvent,
            MediaGridFragmentCallback(this, 4)))

        // bind properties
        bindProperty(viewModel, MediaGridViewModel.viewModeKey, currentViewMode)
    }

    /**
     * Back is only claimed before the container is ready, and then only while selection mode is
     * active or a transition view is animating.
     */
    override fun canHandleBack(): Boolean {
        return if (!isContainerReady()) {
            val selectableViewModel = viewModel as? SelectableMediaListViewModel
            val selectionMode = selectableViewModel?.getProperty(SelectableMediaListViewModel.selectionModeKey) as SelectionMode?
            selectionMode != SelectionMode.NONE || mediaTransitionView?.isTransitioning == true
        } else {
            false
        }
    }

    /**
     * Cover items are bound with a clean transform, because recycled views may still carry
     * transition or animation state.
     */
    open fun bindCoverMedia(viewMode: ViewMode2, holder: BindingHolder, coverMedia: MediaItemKey, position: Int, dragging: Boolean) {
        with (holder.itemView) {
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
            translationY = 0f
        }
        // While the fast scroller is enabled, fades are cancelled so thumbnails appear at once
        // instead of animating during fast scrolling.
        if (getPropertyValue(FastScrollerEnabledKey) as Boolean) {
            (holder as? ScreenThumbnailHolder)?.thumbnailView?.let {
                it.cancelFade()
            }
        }
    }

    /**
     * Only answers true while paused: the current mode has an empty list, or the mode has already
     * bound an item.
     */
    final override fun isViewModeEmpty(): Boolean {
        if (paused) {

            // check media count
            val viewMode = getPropertyValue(currentViewMode) as ViewMode2
            val viewModeVal = viewMode.ordinal
            val mediaList = columnRanges[viewModeVal]
            if (mediaList?.isEmpty() == true || columnVisibility[viewModeVal]) {
                return true
            }
        }
        return false
    }

    /**
     * Binds one grid entry by its runtime type. Every branch resets the view transform because
     * holders are recycled between transitions. Unknown types throw.
     */
    fun bindMediaItem(viewMode: ViewMode2, holder: BindingHolder, media: Any, position: Int, dragging: Boolean) {
        when (media) {

            is MediaInfo2 -> {

                // get view model
                val viewModel = this.viewModel
                if (viewModel != null) {

                    val viewModeValue = viewMode.ordinal
                    if (holder is MediaGridViewHolder) {

                        // update item view
                        with (holder.itemView) {

                            // reset animation status for transition
                            val alphaValue = if (viewMode == getPropertyValue(currentViewMode)) {
                                // Alpha is 0 for the item now in transition and for the item the
                                // filmstrip shows, so the grid copy does not show through over the
                                // overlay. Other modes always use 1.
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
                        holder.displayMode = when {
                            mediaListView != null -> {
                                // The span size comes from the spanned layout manager. With
                                // another manager, or a zero span, displayMode falls back to
                                // DisplayMode.NONE.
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
                        val isAnimated = viewMode == getPropertyValue(currentViewMode) && getPropertyValue(fastScrollingState) as Boolean
                        // The flag is only written on change, to avoid extra work in the holder.
                        if (holder.animated != isAnimated) {
                            holder.animated = isAnimated
                        }

                        // update selection
                        holder.setSelected(if (getPropertyValue(SelectableMediaListFragment.selectionMode) == SelectionMode.MULTIPLE) {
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
                    // Runs once per view mode: posts runnable 15, schedules layout-ready, and
                    // refreshes the layout at once if this mode is the current one.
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
                    if (holder is TagLabelHolder) {

                        // reset content alpha
                        holder.setContentAlpha(1f)
                        // The header check state mirrors whether the time group is hidden, and
                        // only in MULTIPLE mode; otherwise null.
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
     * View types: 0 media cell, 1 view item, 2 section header, 3 screen thumbnail. Any other type
     * gets an empty placeholder view so binding never fails.
     */
    open fun createViewHolder(viewMode: ViewMode2, mediaListView: RecyclerView, viewType: Int): BindingHolder {

        val inSelectableMediaList = mediaListView.layoutManager is SpannedGridLayoutManager
        return when (viewType) {

            0 -> MediaGridViewHolder(this, mediaListView, viewMode).apply {
                clickListener = GridHeaderClickListener(this@MediaGridFragment, viewMode, 0)
                // updateScrim runs again after the long-click listener is set, so the scrim
                // reflects both listeners.
                updateScrim()
                longClickListener = MediaActionDispatcher(10, this@MediaGridFragment, viewMode)
                updateScrim()
            }

            1 -> ViewItemHolder(requireContext(), mediaListView).apply {
                clickListener = SwitchedFunction(8, this@MediaGridFragment)
            }

            2 -> TagLabelHolder(this, mediaListView, viewMode).apply {
                clickListener = GridHeaderClickListener(this@MediaGridFragment, viewMode, 1)
            }

            3 -> ScreenThumbnailHolder(this, mediaListView, viewMode)

            else -> PlaceholderHolder(View(requireContext()))
        }
    }

    /**
     * The listed fast-scroll and scroll-suppression properties are logged before the base class
     * applies the change.
     */
    override fun setValue(property: PropertyKey, oldValue: Any?, newValue: Any?) {

        // print transition state log message
        if (property == FastScrollerEnabledKey || property == fastScrollingState
            || property == fastScrollCancelState || property == IS_SCROLL_SUPPRESSED) {
            TaskUtils.logPropertyChange(logTag, property, oldValue, newValue)
        }

        super.setValue(property, oldValue, newValue)
        when {

            property == IS_OPENING_FILMSTRIP -> {
                if (newValue as Boolean) {

                } else {
                    // Ending or cancelling the filmstrip open drops the decorator key kept for
                    // that open.
                    gridDecorator = null
                }
            }

            property == isMediaListChanged -> {
                gridUpdateJob.runImmediately()
            }

            property == Fragment.statusBarSizeProperty -> {
                // A status bar size change posts a grid update only if none is pending, so
                // repeated changes do not stack updates.
                gridUpdateJob.postIfAbsent(-1L)
            }
        }
    }

    /**
     * Visible holders in every view mode are updated directly, so the selection shows without
     * rebinding. The layout is refreshed either way.
     */
    final override fun onMediaKeysSelected(mediaKeys: PlainList<MediaKey>, selected: Boolean) {

        // update selection of visible items
        if (getPropertyValue(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE) {
            for (mediaKey in mediaKeys) {
                for (viewMode in ViewMode2.entries) {
                    // The lookup is by media key; keys with no media in the view model are
                    // skipped.
                    val mediaInfo = viewModel?.findMedia(mediaKey)
                    val holder = if (mediaInfo != null) {
                        findViewHolder(viewMode, { it == mediaInfo },
                            MediaGridViewHolder::class.java)
                    } else null
                    (holder as MediaGridViewHolder?)?.setSelected(selected)
                }
            }

            filmstripBackgroundAnimator.tryPostNow()
        }

        // update layout
        gridUpdateJob.tryPostNow()
    }

    /**
     * The adapter is closed before it is detached, so its resources are released while it is still
     * reachable. A closeable recycled pool is closed as well.
     */
    open fun releaseRecyclerView(viewMode: ViewMode2, mediaListView: RecyclerView) {

        // dispose adapter
        val adapter = mediaListView.adapter
        if (adapter != null && adapter is Closeable) {
            adapter.close()
        }
        mediaListView.adapter = null

        // close recycled view pool
        (mediaListView.recycledViewPool as? Closeable)?.close()
    }

    /**
     * The old collection is closed before it is replaced, so nothing registered in it outlives the
     * reset.
     */
    open fun resetRendererCache(fragment: FilmstripFragment) {

        // dispose previous resources
        disposables.close()

        // create new disposable collection
        disposables = CloseableCollection()

        dividerAnimator?.runIfScheduled()
    }

    override fun onSelectionModeChanged(mode: SelectionMode) {

        // cancel scheduled task
        cancelPendingTasks()

        // get view model
        viewModel ?: return

        // Passing mode as the payload lets holders do a partial rebind for the selection change
        // instead of a full rebind.
        forEachMediaListView { _, mediaListView ->

            // update adapter
            mediaListView.adapter?.notifyItemRangeChanged(0, mediaListView.adapter?.itemCount
                ?: 0, mode)
        }

        // update touch state
        if (mode == SelectionMode.NONE) {
            resetTouchState()
        } else {
            deselectMode = true
        }

        gridUpdateJob.tryPostNow()
    }

    /**
     * The return path goes back into the grid. It is skipped when the activity has not started. If
     * the filmstrip is still opening, it is rolled back. Otherwise the grid item animates from the
     * filmstrip's display bounds.
     */
    open fun onFilmstripClosing(fragment: FilmstripFragment) {
        Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onFilmstripClosing")
        val baseActivity = activity as? BaseActivity
        if (baseActivity != null && !(baseActivity.getPropertyValue(BaseActivity.isStartedProperty) as Boolean)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, ignore because the fragment is invisible")
            // When the activity is not started there is nothing to animate into, so only a cancel
            // is scheduled.
            scheduleTransitionCancel(0L)
            return
        }

        // get view model
        if (viewModel == null) {
            return
        }

        // check current mode
        val viewMode = getPropertyValue(currentViewMode) as ViewMode2
        // Non-selectable view modes have no grid to return to.
        if (!MediaGridViewModel.isSelectableViewMode(viewMode)) {
            return
        }

        val transitionEnabled = getPropertyValue(IS_OPENING_FILMSTRIP) as Boolean
        if (transitionEnabled) {

            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, close while opening filmstrip")
            putPropertyValue(IS_OPENING_FILMSTRIP, false)

            putPropertyValue(IS_TRANSITIONING, true)

            // check media transition state
            val mediaKey = transitionMediaKey
            if (mediaKey == null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onFilmstripClosing, media transitioning not started yet")
                putPropertyValue(IS_TRANSITIONING, false)
                return
            }

            // A started rollback finishes through callback 1, which then owns IS_TRANSITIONING; on
            // failure the normal close path below still runs.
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
        if (startMediaTransitionFrom(mediaInfo.key, displayRect, MediaGridFragmentCallback(this, 2))) {
            onMediaListChanged()
        } else {
            // When no transition starts, the grid item that was hidden is made visible again and
            // pending transition state is cancelled.
            val gridMediaInfo = viewModel?.findMedia(mediaInfo.key)
            val holder = if (gridMediaInfo != null) {
                findViewHolder(getPropertyValue(currentViewMode) as ViewMode2, { it == gridMediaInfo },
                    MediaGridViewHolder::class.java)
            } else null
            (holder as MediaGridViewHolder?)?.itemView?.alpha = 1f
            scheduleTransitionCancel(0L)
            putPropertyValue(IS_TRANSITIONING, false)
        }
    }

}
