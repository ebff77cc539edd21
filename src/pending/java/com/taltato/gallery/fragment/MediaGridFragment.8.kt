package com.taltato.gallery.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.CloseableCollection
import app.collection.Log
import app.property.PropertyKey
import app.gallery.filter.GalleryLambda
import app.gallery.filter.MediaItemKey
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.gallery.filter.ViewState
import app.gallery.ui.BindingHolder
import app.gallery.ui.MediaGridViewHolder
import app.gallery.ui.ScreenThumbnailHolder
import app.gallery.ui.ViewItemHolder
import app.gallery.ui.centerX
import app.gallery.ui.centerY
import app.media.ColorInterpolationDrawable
import app.media.RoundedDrawable
import app.media2.IncludeFlags
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.ThumbnailFactory
import app.media2.ThumbnailSize
import app.core.MutableRef
import app.task.ScheduledRunnable
import app.core.verifyAccess
import app.util.BitmapUtil
import app.util.ThumbnailLoader
import app.util.ThumbnailLookup
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.view.MediaTransitionView

abstract class MediaGridFragment<TViewModel: MediaGridViewModel> : SelectableMediaListFragment<TViewModel>() {


    companion object {


        // Properties.
        lateinit var FastScrollerEnabledKey: PropertyKey
        lateinit var IS_TRANSITIONING: PropertyKey
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey
        lateinit var TARGET_VIEW_MODE: PropertyKey
        lateinit var currentViewMode: PropertyKey
        lateinit var VIEW_MODE_PROPERTY: PropertyKey


        // Fields.
        lateinit var decelerateInterpolator: DecelerateInterpolator
    }


    // Fields.
    var mediaGridLoader: ScheduledRunnable? = null
    var filmstripFragment: FilmstripFragment? = null
    lateinit var gridAnimator: ScheduledRunnable
    var bottomBar: View? = null
    lateinit var scaleGestureDetector: ScaleGestureDetector
    var mediaListContainer: ViewGroup? = null
    var filmstripContainer: FrameLayout? = null
    var transitionMediaKey: MediaKey? = null
    lateinit var mediaListView: RecyclerView
    var emptyView2: View? = null
    var mediaTransitionView: MediaTransitionView? = null
    var cachedScale: Float = 0.0f

    var animationStartTime: Long = 0
    var activeLoader: ScheduledRunnable? = null
    lateinit var layoutUpdateFrame: ScheduledRunnable
    lateinit var mediaListLoader: ScheduledRunnable


    lateinit var backAnimator: ScheduledRunnable
    lateinit var cachedGridHeights: IntArray
    lateinit var disposables: CloseableCollection
    lateinit var columnSelections: Array<CloseableCollection?>
    lateinit var columnRanges: Array<ChangeAwareList?>
    lateinit var columnPivots: FloatArray
    lateinit var columnScales: FloatArray

    lateinit var mediaListViews: Array<RecyclerView?>
    lateinit var columnHeights: IntArray
    lateinit var deferredUpdate: ScheduledRunnable
    lateinit var gridTransitionHelper: MutableRef
    lateinit var filmstripBackgroundAnimator: ScheduledRunnable
    lateinit var gridUpdateJob: ScheduledRunnable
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
        val currentMediaListView = mediaListViews[currentViewMode.ordinal]
        // Nothing changes when the mode is already current and its list view exists. This check
        // runs before the fast-scroller flag or any state is touched.
        if (currentViewMode == viewMode && currentMediaListView != null)
            return true

        // Exit media selection if needed.
        if (getProperty(selectionMode) != SelectionMode.NONE && !MediaGridViewModel.isSelectableViewMode(viewMode)) {
            Log.w(logTag, "startChangingViewMode, exit media selection mode")
            viewModel.exitSelectionMode()
        }

        // Cancel related works.
        toggleFilmstrip(false)
        completeFastMediaListViewScrolling()
        deferredUpdate.cancel()

        // Log state.
        if (currentViewMode != viewMode)
            Log.w(logTag, "startChangingViewMode, from $currentViewMode to $viewMode")
        else
            Log.w(logTag, "startChangingViewMode, to $viewMode")
        setProperty(TARGET_VIEW_MODE, viewMode)
        setProperty(VIEW_MODE_PROPERTY, 0.0f)
        // This flag is set before any list view is created or animated, so re-entrant calls that
        // happen during setup are rejected.
        setProperty(FastScrollerEnabledKey, true)

        // Cancel drag.
        cancelDispatchingTouchEvent()

        // Check target media list view.
        verifyAccess()
        val viewModeIndex = viewMode.ordinal
        // A list view is created lazily, once for each view mode, and is then cached by ordinal in
        // the column arrays.
        val targetMediaListView = mediaListViews[viewModeIndex] ?: run {
            // Get container of media lists.
            val listsContainer = mediaListContainer
                ?: throw IllegalStateException("Container of media lists is not ready yet.")
            Log.w(logTag, "setupMediaListView, view mode: $viewMode")

            // Create and initialize list view.
            val mediaList = requireViewModel().getDisplayMediaList(viewMode)
            val listView = RecyclerView(requireContext(), null)
            listView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // All of the per-mode arrays (ranges, views, selections, scales, pivots) are indexed
            // by the view mode's ordinal and must stay in step.
            columnRanges[viewModeIndex] = mediaList
            mediaListViews[viewModeIndex] = listView
            setupMediaListView(viewMode, mediaList, listView)

            // Add list view.
            listsContainer.addView(listView)
            // A newly added list would otherwise cover the filmstrip, the empty view and the
            // bottom bar, so these are raised back above it in that order.
            filmstripContainer?.bringToFront()
            emptyView2?.bringToFront()
            bottomBar?.bringToFront()

            // Track changes of media list.
            val selections = CloseableCollection()
            // The listener's handle is held in this mode's closeable collection, so closing that
            // collection detaches it from the media list.
            selections.track(mediaList.addChangeListener(ChangeAwareList.CHANGED_KEY, GalleryLambda(this, viewMode, mediaList, 2)))
            columnSelections[viewModeIndex] = selections
            columnScales[viewModeIndex] = 0.0f
            columnPivots[viewModeIndex] = 0.0f

            // Return list view.
            listView
        }

        // Check whether the lists start with media item keys.
        val startsWithMediaItemKey = if (currentMediaListView != null) {
            // The pivot is taken from the list's top only when both the target list's first entry
            // and the current list's first bound holder are media item keys.
            if (columnRanges[viewMode.ordinal]?.firstOrNull() is MediaItemKey)
                (currentMediaListView.J(0) as? BindingHolder)?.element is MediaItemKey
            else
                false
        }
        else
            false

        // Use top padding as vertical pivot.
        var scalingPivotY = pivotY
        if (startsWithMediaItemKey)
            // The vertical pivot snaps to the top padding so that lists headed by a media item key
            // scale from their top edge and not from the touch point.
            scalingPivotY = currentMediaListView?.paddingTop?.toFloat() ?: 0.0f

        // Check animation.
        if (animate) {
            // Get view holder that is nearest to pivot.
            var pivotHolder: BindingHolder? = null
            // A NaN or infinite pivot, for example from a caller with no touch point, skips the
            // nearest-holder search and falls back to the centre search.
            if (currentMediaListView != null
                && !pivotX.isInfinite() && !pivotX.isNaN()
                && !scalingPivotY.isInfinite() && !scalingPivotY.isNaN()) {
                if (MediaGridViewModel.isSelectableViewMode(currentViewMode)) {
                    // Use first item.
                    if (startsWithMediaItemKey)
                        pivotHolder = currentMediaListView.J(0) as? BindingHolder

                    // Find media that is closest to the pivot.
                    if (pivotHolder == null) {
                        // NaN marks "no candidate yet", so the first holder that matches always
                        // wins, and after that only a strictly closer one replaces it.
                        var pivotDistance = Double.NaN
                        for (i in 0 until currentMediaListView.childCount) {
                            // Get view holder.
                            val viewHolder = currentMediaListView.N(currentMediaListView.getChildAt(i)) as? BindingHolder
                                ?: continue

                            // Check type.
                            val target = viewHolder.element
                            if (target is MediaInfo2 || target is MediaItemKey) {
                                // Check distance to pivot.
                                val targetView = viewHolder.itemView
                                // The distance is Euclidean, measured from the holder's centre to
                                // the pivot in the current list's coordinates.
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
                    for (i in 0 until currentMediaListView.childCount) {
                        // Get view holder.
                        val viewHolder = currentMediaListView.N(currentMediaListView.getChildAt(i)) as? BindingHolder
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
            if (pivotMedia == null && currentMediaListView != null) {
                // When no holder sits near the pivot, the fallback picks the visible item whose
                // vertical centre is nearest the list's padded centre.
                pivotMedia = if (this.viewModel == null) {
                    Log.e(logTag, "getCenterVisibleMediaOrNull, no view-model")
                    null
                } else {
                    // Get selection range.
                    val ranges = getSelectionRange(viewMode, currentMediaListView)
                    val selectionStartIndex = ranges.first
                    val selectionEndIndex = ranges.last
                    // A negative start index means no visible range, so the result is no pivot
                    // media and no scrolling.
                    if (selectionStartIndex >= 0) {
                        val listHeight = currentMediaListView.height -
                                currentMediaListView.paddingTop -
                                currentMediaListView.paddingBottom
                        val viewCenterY =
                            currentMediaListView.paddingTop + listHeight.shr(1)
                        if (MediaGridViewModel.isSelectableViewMode(viewMode)) {
                            // Find media that is closest to the view center.
                            var closestMedia: MediaInfo2? = null
                            var closestMediaDistance = Int.MAX_VALUE
                            for (i in selectionStartIndex..selectionEndIndex) {
                                // Get view holder.
                                val viewHolder = currentMediaListView.J(i) as? BindingHolder
                                    ?: continue

                                // Get media.
                                val media = viewHolder.element as? MediaInfo2
                                    ?: continue

                                // Check y-distance.
                                val top = viewHolder.itemView.top
                                val center = (viewHolder.itemView.bottom + top).shr(1)
                                val distance =
                                    kotlin.math.abs(viewCenterY - center)
                                if (closestMedia == null || distance < closestMediaDistance) {
                                    closestMedia = media
                                    closestMediaDistance = distance
                                }
                            }
                            closestMedia
                        } else if (viewMode in MediaGridViewModel.yearViewModes) {
                            // Find view state that is closest to the view center.
                            var closestViewState: ViewState? = null
                            var closestViewStateDistance = Int.MAX_VALUE
                            for (i in selectionStartIndex..selectionEndIndex) {
                                // Get view holder.
                                val viewHolder = currentMediaListView.J(i) as? BindingHolder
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
                    // A media item key as pivot media can only come from a holder, so when the
                    // current list exists, the holder is non-null here.
                    val pivotView = pivotHolder!!.itemView
                    (pivotView.top - currentMediaListView.paddingTop).toFloat() /
                            (currentMediaListView.height -
                                    currentMediaListView.paddingTop -
                                    currentMediaListView.paddingBottom -
                                    pivotView.height)
                }
                else
                    0.0f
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
                val offset = if (currentMediaListView != null)
                    (scalingPivotY - currentMediaListView.paddingTop) /
                            (currentMediaListView.height -
                                    currentMediaListView.paddingTop -
                                    currentMediaListView.paddingBottom)
                else
                    0.5f

                // A view state scrolls to its focus item, while the fallback search above returns
                // its selected item.
                scrollMediaListViewTo(viewMode, pivotMedia.focusItem, offset)
            }
        }

        // Initialize views.
        currentMediaListView?.run {
            alpha = 1.0f
            // Both lists share the same pivot, so the cross-fade and scale seem to grow from a
            // single point.
            this.pivotX = pivotX
            this.pivotY = scalingPivotY
        }
        targetMediaListView.run {
            // The target starts out invisible and on top, and the grid animation later fades it
            // in.
            alpha = 0.0f
            this.pivotX = pivotX
            this.pivotY = scalingPivotY
            this.visibility = View.VISIBLE

            // Move to first view.
            bringToFront()
        }
        filmstripContainer?.bringToFront()
        emptyView2?.bringToFront()
        bottomBar?.bringToFront()

        // Check selection mode.
        if (!MediaGridViewModel.isSelectableViewMode(currentViewMode) || !MediaGridViewModel.isSelectableViewMode(viewMode)) {
            // Scale based on order of view modes.
            if (viewMode > currentViewMode) {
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
            val viewHolder = targetMediaListView.N(targetMediaListView.getChildAt(i))
                ?: continue

            // Check type.
            when (viewHolder) {
                // Bitmap view holder.
                is MediaGridViewHolder -> {
                    // Update state.
                    viewHolder.thumbnailView.cancelFade()
                    for (view in viewHolder.stackThumbnails)
                            if (view != null)
                                view.cancelFade()
                    viewHolder.setActive(true)
                }

                // Recycler view holder.
                is ScreenThumbnailHolder -> {
                    viewHolder.thumbnailView.cancelFade()
                }

                // View container.
                is ViewItemHolder -> {
                    viewHolder.cancellationPool.cancel()
                }
            }
        }

        // Construct grid.
        gridUpdateJob.tryPostNow()
        return true
    }


    // Get first view holder.
    fun getFirstViewHolder(
        viewMode: ViewMode2,
        listView: RecyclerView
    ) : RecyclerView.ViewHolder? {
        verifyAccess()

        // Get first view holder.
        var viewHolder = listView.J(0)
        // Any null result from this lookup, or one that is not a view holder, comes back as null.
        return if (viewHolder == null || !RecyclerView.ViewHolder::class.java.isInstance(viewHolder))
            null
        else
            viewHolder
    }

    // Start media transition from given bounds.
    fun startMediaTransitionFrom(mediaKey: MediaKey, sourceBounds: Rect, callback: ((MediaKey, Boolean) -> Unit)?) : Boolean {
        verifyAccess()

        // Check bounds.
        if (sourceBounds.isEmpty) {
            Log.w(logTag, "startMediaTransitionFrom, empty source bounds")
            return false
        }

        // Check state.
        val transitionView = mediaTransitionView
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
        // Only selectable view modes show individual media cells that can serve as a transition
        // target.
        if (!MediaGridViewModel.isSelectableViewMode(currentViewMode)) {
            Log.w(logTag, "startMediaTransitionFrom, cannot start media transitioning in view mode $currentViewMode")
            return false
        }

        // Get target view.
        val targetMedia = this.viewModel?.findMedia(mediaKey)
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
        if (targetBounds.isEmpty) {
            Log.w(logTag, "startMediaTransitionFrom, empty media bounds")
            return false
        }

        // Get or create source drawable.
        val sourceDrawable: Drawable = (ThumbnailLookup.findThumbnail(mediaSetState, mediaKey, IncludeFlags.THUMBNAIL_OPTIONAL)
            ?: run {
                viewModel.findMedia(mediaKey)?.let {
                    ThumbnailLoader.loadGridCellThumbnail(thumbnailFactory, it, ThumbnailSize.LARGE_GRID_CELL_OUTER, 1L, 4)
                }
            }
            ?: targetView.thumbnailView.thumbnail)?.let {
            // Create according to thumbnail.
            RoundedDrawable(
                BitmapUtil.toBitmap(it, 3),
                dstWidth = it.aspectRatio,
                dstHeight = it.scale,
                cornerRadius = targetView.cornerRadius,
            )
        } ?: run {
            // Warning.
            Log.w(logTag, "startMediaTransitionFrom, cannot get thumbnail of media $mediaKey")

            // Create placeholder drawable.
            val filmstripFragment = filmstripFragment
            // While a transition is running and a filmstrip exists, the placeholder blends the
            // filmstrip's start colour toward the end colour. Otherwise it is a solid end colour.
            // Grey is used when no context is available.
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
        // Pending loads and deferred updates are cancelled so that they cannot rebind or move the
        // target cell during the animation.
        activeLoader?.cancel()
        deferredUpdate.cancel()
        transitionMediaKey = mediaKey
        transitionView.visibility = View.VISIBLE
        transitionView.startTransition(
            sourceDrawable,
            sourceCornerRadius = 0f,
            sourceMediaBounds = sourceBounds,
            targetCornerRadius = 0f,
            targetMediaBounds = targetBounds,
            duration = resources.getInteger(R.integer.media_list_item_enter_duration).toLong(),
            interpolator = decelerateInterpolator,
            callback = MediaTransitionCallback(this, callback, mediaKey, 0),
        )
        onMediaTransitionStarted()
        // The real cell is hidden while the transition view draws the moving thumbnail over it.
        // The transition callback is then responsible for showing it again.
        targetView.itemView.alpha = 0f
        return true
    }


    // Called after the movement of media.
    override fun onMediaMovingCompleted() {
        // A pending grid load is cancelled before the base class finishes the move, so it cannot
        // run against the state from before the move.
        mediaGridLoader?.cancel()
        super.onMediaMovingCompleted()
    }

    /**
     * This returns the display list of the current view mode, or null if that mode's list view has
     * not been created yet.
     */
    fun getCurrentMediaList(): ChangeAwareList? = columnRanges[getProperty(currentViewMode).ordinal]
}
