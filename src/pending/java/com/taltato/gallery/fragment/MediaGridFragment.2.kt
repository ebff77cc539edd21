package com.taltato.gallery.fragment

import app.dispatch.GalleryActionRunnable
import android.graphics.Insets
import android.icu.util.Calendar
import android.util.Log
import android.util.LongSparseArray
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppInstanceHelper
import app.util.MediaFocusChecker
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.view.MediaTransitionView
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.errors.IllegalStateHandler
import app.gallery.filter.MediaItemKey
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.ViewMode2
import app.gallery.filter.ViewState
import app.gallery.ui.BindingHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.SpanItem
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaKeyIds
import app.media2.MediaThumbnailCache
import app.media2.ThumbnailSize
import app.property.PropertyKey
import app.core.MutableRef
import app.task.CancellationSource
import app.task.CancellationToken
import app.task.ScheduledRunnable
import app.task.Task
import app.collection.ChangeAwareList
import app.collection.CloseableCollection
import app.collection.TaskUtils
import app.protobuf.LongSparseArrayUtil
import app.protobuf.ViewScrollHelper
import java.util.Stack
import kotlin.math.min

abstract class MediaGridFragment<TViewModel : MediaGridViewModel> : SelectableMediaListFragment<TViewModel>() {

    var containerReady = false
    val columnRanges = arrayOfNulls<ChangeAwareList<Any>>(ViewMode2.entries.size)
    val cachedGridHeights = IntArray(ViewMode2.entries.size)
    val gridInsets = arrayOfNulls<Insets>(ViewMode2.entries.size)
    val mediaListViews = arrayOfNulls<RecyclerView>(ViewMode2.entries.size)
    val columnScrollers = arrayOfNulls<p.r_2<CharSequence>>(ViewMode2.entries.size)
    var activeLoader: ScheduledRunnable? = null
    lateinit var disposables: CloseableCollection
    val backAnimator = ScheduledRunnable(this, MediaGridRunnable(this, 0))
    var deselectMode = false
    var gridAnimator: ScheduledRunnable? = null
    var fastScrollerThumb: View? = null
    var emptyView: View? = null
    val columnHeaders = arrayOfNulls<View>(ViewMode2.entries.size)
    var filmstripFragment: FilmstripFragment? = null
    var alwaysDragSelect = false
    var itemWidth = 0
    var deselectTimer: ScheduledRunnable? = null
    var fastScrollVelocity = 0f
    var bottomSheetState: SortComparator? = null
    var scaleGestureDetector: ScaleGestureDetector? = null
    var isDragging = false
    var cachedScale: Float = 0f
    val loadQueue = p.s_2()
    var isRestoring = false
    var lastTouchY: Float = 0f
    val listViewLocation = IntArray(2)
    open val isFilmstripEnabled = false
    var mediaListView: RecyclerView? = null
    var fastScrollOffset = 0
    var emptyView2: View? = null
    var filmstripRequested = false
    var mediaTransitionView: MediaTransitionView? = null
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
        val insets = gridInsets[viewMode.ordinal]
        // A negative top inset means the grid is pulled up under a bar, so its magnitude is added
        // to the padding; a positive inset adds nothing. Example: paddingTop 24, inset top -40
        // gives a visible top of 64.
        val insetTop = if (insets != null && insets.top < 0) {
            -insets.top
        } else {
            0
        }
        val visibleTop = paddingTop + insetTop
        val visibleBottom = mediaListView.height - mediaListView.paddingBottom
        val childCount = mediaListView.childCount
        var firstHolder: RecyclerView.ViewHolder? = null
        var lastHolder: RecyclerView.ViewHolder? = null
        for (i in 0 until childCount) {
            val holder = mediaListView.N(mediaListView.getChildAt(i))
            if (holder != null) {
                val itemView = holder.itemView
                // An item qualifies as first if it straddles the visible top or lies wholly below
                // it; among those, the lowest adapter position wins, so child order in the view
                // group does not matter.
                if ((itemView.top <= visibleTop && itemView.bottom > visibleTop || itemView.top >= visibleTop) &&
                    (firstHolder == null || firstHolder.b() > holder.b())
                ) {
                    firstHolder = holder
                }
                // An item qualifies as last if it straddles the visible bottom or ends above it;
                // among those, the highest adapter position wins.
                if ((itemView.top < visibleBottom && itemView.bottom >= visibleBottom || itemView.bottom <= visibleBottom) &&
                    (lastHolder == null || lastHolder.b() < holder.b())
                ) {
                    lastHolder = holder
                }
            }
        }
        firstHolderRef.value = firstHolder
        lastHolderRef.value = lastHolder
        // Both holders must be found; with no attached children, or none that qualify, both refs
        // are set to null and false is returned.
        return firstHolder != null && lastHolder != null
    }

    fun getMediaId(item: Any): Long {
        // Each list element kind supplies its own long identity used as a key for pre-decode
        // tracking; any other element type throws.
        return when (item) {
            is MediaItemKey -> item.sequence
            is MediaInfo2 -> item.getSize()
            is MediaSectionHeader -> item.generation
            is ViewState -> item.revision
            else -> throw m4.b_2()
        }
    }

    fun getSectionTitle(
        viewMode: ViewMode2,
        timestamp: Long,
    ): CharSequence? {
        // The per-mode label cache is created lazily on first lookup and then reused, so repeated
        // fast-scroll lookups for one timestamp skip formatting.
        val scrollerState = columnScrollers[viewMode.ordinal] ?: p.r_2<CharSequence>().also {
            columnScrollers[viewMode.ordinal] = it
        }

        val cached = scrollerState.d(timestamp)
        if (cached != null) {
            return cached
        }

        // Modes 4 and 5 format the date with no extra flags, 6 and 7 use the time-group date
        // flags, and 8 groups by year; all other modes fall back to the raw timestamp digits.
        val label = when (viewMode.ordinal) {
            4, 5 ->
                formatMediaDate(timestamp, 0)

            6, 7 ->
                formatMediaDate(timestamp, MediaFragment.timeGroupDateFlags)

            8 -> {
                val application = AppInstanceHelper.getApplication()
                // The calendar is shared through MediaFragment and reset with the app time zone
                // and the timestamp on every call, so no state from a previous call leaks into the
                // result.
                val calendar = MediaFragment.dateCalendar ?: Calendar.getInstance().also {
                    MediaFragment.dateCalendar = it
                }
                val timeZone = application.getProperty(GalleryApplication.timeZoneProperty)
                calendar.setTimeZone(timeZone)
                calendar.setTimeInMillis(timestamp)
                val today = application.getProperty(GalleryApplication.dateOfTodayProperty)
                val year = calendar.get(Calendar.YEAR)
                // A timestamp in the current year shows the localized "this year" string rather
                // than the year number; other years show their number, such as "2019".
                if (year == today.year) {
                    getString(R.string.this_year)
                } else {
                    year.toString()
                }
            }

            else -> timestamp.toString()
        }

        // Only non-null labels are stored, so a null result is recomputed on the next lookup.
        if (label != null) {
            val index = scrollerState.b(timestamp)
            scrollerState.b[index] = timestamp
            scrollerState.c[index] = label
        }
        return label
    }

    fun <T : BindingHolder> getViewHolderOrNull(
        viewMode: ViewMode2,
        position: (BindingHolder) -> Boolean,
        expectedType: Class<T>,
    ): T? {
        val recyclerView = mediaListViews[viewMode.ordinal] ?: return null
        val adapter = recyclerView.adapter as? HolderListAdapter<*> ?: return null
        val holder = adapter.findViewHolder(position)
        if (holder != null) {
            // A holder of the wrong type is logged and reported as absent rather than cast, so
            // callers only ever see null or the requested type.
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
        gridAnimator?.cancel()
        // An animated hide while already hidden is a no-op, so a running fade is not restarted; a
        // non-animated hide always forces alpha to 0.
        if (bottomSheetState == SortComparator.HIDDEN && animate) {
            return
        }

        bottomSheetState = SortComparator.HIDDEN
        val animation = thumb.animate()
        animation.cancel()
        if (animate) {
            animation.alpha(0f).setDuration(250L).start()
        } else {
            thumb.alpha = 0f
        }
    }

    fun fadeOutEmptyView() {
        // Only states 2 and 3 fade out; after starting the fade the state becomes 1 so a second
        // call does nothing until the state changes again.
        if (itemWidth != 2 && itemWidth != 3) {
            return
        }
        val emptyView = this.emptyView ?: return
        val animation = emptyView.animate()
        animation.cancel()
        animation
            .alpha(0f)
            .setDuration(250L)
            .withEndAction(GalleryActionRunnable(28, this, emptyView))
            .start()
        itemWidth = 1
    }

    fun hasFilmstripFragment(): Boolean {
        return filmstripFragment != null
    }

    fun isFirstItemFullyVisible(): Boolean {
        app.protobuf.Preconditions.y(this)
        val viewMode = getPropertyValue(currentViewMode)
        val mediaListView = mediaListViews[viewMode.ordinal] ?: return false
        val firstViewHolder = getFirstViewHolder(viewMode, mediaListView) ?: return false
        mediaListView.getLocationInWindow(listViewLocation)
        val itemView = firstViewHolder.itemView
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Fully visible means the item's top edge including margin, in window coordinates, is at
        // or below the value held in isMediaListChanged, and its bottom including margin is above
        // the bottom padding.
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
        val mediaList = columnRanges[viewMode.ordinal]
        // Null when no list is bound or nothing is laid out; otherwise the holder of the final
        // list position, which is null when that position is not attached.
        val viewHolder = if (mediaList == null) {
            null
        } else if (mediaListView.childCount == 0) {
            null
        } else {
            val holder =
                mediaListView.J(mediaList.size - 1)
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
        // Despite the name, this only checks that the last item's top edge including margin starts
        // above the bottom padding, so a partly shown last item counts.
        return itemView.top - layoutParams.topMargin <
                mediaListView.height - mediaListView.paddingBottom
    }

    fun isTransitionRunning(): Boolean {
        val transitionView = mediaTransitionView
        return transitionView != null && transitionView.isRunning()
    }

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

        // The sync task is created once and reused; postIfAbsent keeps repeated observe calls from
        // queuing duplicate syncs.
        val syncTask = if (filmstripSyncTask == null) {
            ScheduledRunnable(this, MediaGridRunnable(this, 5)).also { filmstripSyncTask = it }
        } else {
            filmstripSyncTask!!
        }
        syncTask.postIfAbsent(0L)
    }

    /**
     * Deselection is delayed by 300 ms and posted only if not already pending, so rapid cancel
     * events collapse into one.
     */
    final override fun onMediaSelectionCancelled() {
        (deselectTimer ?: ScheduledRunnable(
            this,
            MediaGridRunnable(this, 0)
        ).also {
            deselectTimer = it
        }).postIfAbsent(300L)
    }

    companion object {
        val fastScrollingState = PropertyKey("FastScrollingState")
        val isMediaListChanged = PropertyKey("IsMediaListChanged")
        val IS_DRAG_ENABLED = PropertyKey("IsDragEnabled")
        val currentViewMode = PropertyKey("CurrentViewMode")
        /**
         * Shared pool of cancellation sources reused for thumbnail pre-decoding to avoid
         * allocating one per cell.
         */
        val pooledViewStack = Stack<CancellationSource>()

        fun applyItemTransform(
            listView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            alpha: Float,
            translationY: Float,
        ) {
            val itemView = viewHolder.itemView
            itemView.alpha = alpha
            // The inner expression reduces to itemView.bottom, so the item is shifted by the
            // requested offset minus its bottom edge.
            itemView.translationY = translationY - (listView.pivotY - (listView.pivotY - itemView.bottom))
        }

        fun animateSpannedCells(
            dispatchState: p.p_2,
            listView: RecyclerView,
            mediaLayoutManager: SpannedGridLayoutManager,
            itemPosition: Int,
            viewPositions: IntArray,
            alpha: Float,
            scale: Float,
            translationY: Float,
        ) {
            for (i in viewPositions.indices) {
                val position = viewPositions[i]
                if (position >= 0) {
                    // Positions the dispatch state rejects are skipped; negative entries in
                    // viewPositions mark empty slots.
                    if (!dispatchState.a(position)) {
                        continue
                    }

                    val viewHolder = listView.J(position)
                        ?: continue
                    val itemView = viewHolder.itemView ?: continue
                    val cells = mediaLayoutManager.cells
                    val lineIndex: Int = if (position < 0) {
                        -1
                    } else {
                        val recyclerView = mediaLayoutManager.getRecyclerView()
                        // Cells are laid out up to position + 1 first so the lookup below has an
                        // entry; a position still past the cell list yields -1.
                        mediaLayoutManager.prepareCells(
                            position + 1,
                            recyclerView?.let { ViewScrollHelper.getRecycler(it) },
                            recyclerView?.let { ViewScrollHelper.getState(it) }
                        )
                        if (position < cells.size) {
                            (cells[position] as SpanItem).lineIndex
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
                    // Only cells whose last row (start line plus row count minus one) equals
                    // itemPosition are transformed, so a multi-row cell moves with the row it ends
                    // on.
                    if (lineIndex + lineCount - 1 == itemPosition) {
                        itemView.alpha = alpha
                        // The pivot is moved to the list's pivot in item coordinates so every cell
                        // scales around the same point as the whole grid.
                        itemView.setPivotX(listView.pivotX - itemView.left)
                        itemView.setPivotY(listView.pivotY - itemView.top)
                        itemView.scaleX = scale
                        itemView.scaleY = scale
                        itemView.translationY =
                            translationY - (listView.pivotY - (listView.pivotY - itemView.bottom) * scale)
                    }
                }
            }
            // Called after the loop, including when every position was skipped.
            dispatchState.b()
        }

        fun refreshViewHolders(listView: RecyclerView) {
            val adapter = listView.adapter as? HolderListAdapter<*> ?: return
            adapter.forEachViewHolder(MediaGridHolderAction(9))
        }

        fun scrollToMediaKey(
            fragment: MediaGridFragment<*>,
            mediaKey: MediaKey,
        ) {
            app.protobuf.Preconditions.y(fragment)
            if (fragment.viewModel == null) {
                return
            }
            for (viewMode in ViewMode2.entries) {
                if (!MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    continue
                }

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
                // The first MediaInfo2 with a matching key gives the scroll index; when none
                // matches, -1 is passed on to scrollMediaListView.
                val scrollPosition: Int = if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                    var index = -1
                    for (i in columnRange.indices) {
                        val element2 = columnRange[i]
                        if (element2 is MediaInfo2 && element2.getKey() == mediaKey) {
                            index = i
                            break
                        }
                    }
                    index
                } else if (viewMode in MediaGridViewModel.timeGroupViewModes) {
                    val mediaManager = viewModel.getMediaManager()
                    val mediaInfo2 = (mediaManager as MediaManagerImpl).getMediaInfo(mediaKey)
                        ?: run {
                            Log.println(
                                6, TaskUtils.galleryTag(viewModel.getLogTag()),
                                "getTimeGroupOrNull, media $mediaKey not found"
                            )
                            null
                        }
                    val timeGroup = mediaInfo2?.let { viewModel.getHeaderForMedia(viewMode, it) }
                    // A missing media item or a header absent from the column both give -1.
                    timeGroup?.let { columnRange.indexOf(it) } ?: -1
                } else {
                    -1
                }
                fragment.scrollMediaListView(viewMode, listView, scrollPosition, Float.NaN, 0L)
            }
        }

        fun getItemType(viewMode: ViewMode2, mediaList: List<*>, index: Int): Int {
            return when (mediaList[index]) {
                is MediaInfo2 -> 0
                is MediaItemKey -> 3
                is ViewState -> 1
                is MediaSectionHeader -> 2
                else -> -1
            }
        }

        fun getGridTop(fragment: MediaGridFragment<*>): Float {
            app.protobuf.Preconditions.y(fragment)
            val viewMode = fragment.getPropertyValue(currentViewMode)
            val listView = fragment.mediaListViews[viewMode.ordinal] ?: return Float.NaN
            val listViewY = ViewScrollHelper.getVisibleTop(listView)
            val insetTop = fragment.gridInsets[viewMode.ordinal]?.top ?: 0
            // Only a negative inset is subtracted, extending the top upward; a positive inset
            // leaves the visible top unchanged.
            return listViewY - min(0, insetTop)
        }

        fun getGridBottom(fragment: MediaGridFragment<*>): Float {
            app.protobuf.Preconditions.y(fragment)
            val viewMode = fragment.getPropertyValue(currentViewMode)
            val listView = fragment.mediaListViews[viewMode.ordinal] ?: return Float.NaN
            val listViewBottom = ViewScrollHelper.getVisibleBottom(listView)
            val insetBottom = fragment.gridInsets[viewMode.ordinal]?.bottom ?: 0
            return listViewBottom - min(0, insetBottom)
        }

        fun expansionSize(
            viewMode: ViewMode2,
            mediaInfo: MediaInfo2,
            expansionDirection: DisplayMode,
        ): ThumbnailSize {
            return when (viewMode.ordinal) {
                0, 4 ->
                    ThumbnailSize.LARGE_GRID_CELL_OUTER

                1, 5 ->
                    ThumbnailSize.GRID_CELL_OUTER

                2, 3, 6, 7 ->
                    if (expansionDirection === DisplayMode.NONE) {
                        ThumbnailSize.SMALL_GRID_CELL_OUTER
                    } else {
                        ThumbnailSize.GRID_CELL_OUTER
                    }

                8 -> ThumbnailSize.SCREEN_INNER
                else -> throw IllegalStateHandler(0)
            }
        }

        fun preDecodeThumbnail(
            fragment: MediaGridFragment<*>,
            listView: LongSparseArray<CancellationSource>?,
            listView2: LongSparseArray<CancellationSource>,
            viewMode: ViewMode2,
            position: Int,
            mediaObject: Any,
            isPreload: Boolean,
        ) {
            val mediaId = fragment.getMediaId(mediaObject)
            val isMediaInfo = mediaObject is MediaInfo2
            val cancellationSource: CancellationSource
            if (!isMediaInfo && mediaObject !is ViewState) {
                return
            }

            // Media already recorded in loadQueue is skipped so the same item is not decoded
            // twice.
            if (fragment.loadQueue.i(mediaId)) {
                return
            }

            val cancellationToken = z4.m_2<Any?>(0)
            cancellationToken.z =
                listView?.let { LongSparseArrayUtil.getOrNull(it, mediaId) }
            // An in-flight source from the previous frame's map is carried into the new map and no
            // new decode starts.
            if (cancellationToken.z != null) {
                listView2.put(mediaId, cancellationToken.z as CancellationSource)
                return
            }

            // Preload calls only carry over existing work and never start a decode.
            if (isPreload) {
                return
            }

            cancellationSource = if (pooledViewStack.isEmpty()) {
                CancellationSource()
            } else {
                pooledViewStack.pop()
            }
            cancellationToken.z = cancellationSource
            // A pooled source must be uncancelled before reuse; a cancelled one would make the new
            // decode end at once, so this throws instead.
            if (cancellationSource.isCancelled) {
                throw RuntimeException("Cancellation token for pre-decoding thumbnail of media has already been cancelled.")
            }

            listView2.put(mediaId, cancellationToken.z as CancellationSource)
            val token = cancellationToken.z as CancellationToken
            val task = if (isMediaInfo) {
                val mediaInfo2 = mediaObject as MediaInfo2
                val thumbnailSize = expansionSize(
                    viewMode, mediaInfo2, DisplayMode.NONE
                )
                val mediaSetState = fragment.getMediaSetState()
                MediaFocusChecker.decodeThumbnail(
                    mediaSetState,
                    mediaInfo2,
                    thumbnailSize,
                    token,
                    MediaKeyIds.keyE or MediaKeyIds.keyD,
                    4
                ).also { it.addCompletionListener(MediaClickHandler(fragment, mediaInfo2, 0)) }
            } else {
                // View-state items need no decode, yet still go through the completion listener so
                // their bookkeeping matches media items.
                Task.COMPLETED
            }

            task.addCompletionListener(GridItemAction(cancellationToken, fragment, position, mediaId))
        }

        fun cancelPreDecodeThumbnail(
            fragment: MediaGridFragment<*>,
            viewMode: ViewMode2,
            listView: LongSparseArray<CancellationSource>?,
            mediaObject: Any,
        ) {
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
                        // Eviction must succeed before the pending decode is cancelled and the id
                        // removed from loadQueue; if nothing was evicted, both are left in place.
                        isCached = MediaThumbnailCache.evict(
                            thumbnailCache,
                            mediaInfo2,
                            expansionSize(viewMode, mediaInfo2, DisplayMode.NONE)
                        )
                    }
                }
            }
            if (isCached) {
                val mediaId = fragment.getMediaId(mediaObject)
                if (listView != null) {
                    LongSparseArrayUtil.getOrNull(listView, mediaId)?.cancel()
                }
                fragment.loadQueue.a(mediaId)
            }
        }
    }
}
