package com.taltato.gallery.fragment

import android.graphics.Insets
import android.util.Log
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import com.taltato.gallery.view.SpannedGridLayoutManager
import app.core.MutableRef
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.collection.LogTags
import app.media2.MediaInfo2
import app.property.PropertyKey
import app.task.ScheduledRunnable
import app.gallery.ui.MediaGridViewHolder
import java.util.HashSet

// Drag selection of media, placement of the fast scroller thumb, grid padding and the selection range lookup.
// Members of this class used here and declared elsewhere:
// fun findSelectionHolders(viewMode: ViewMode2, mediaListView: RecyclerView, firstHolderRef: MutableRef, lastHolderRef: MutableRef): Boolean
// fun toggleFilmstrip(show: Boolean)
// fun calculateEndingViewportLineCount(viewMode: ViewMode2): Float
// fun calculateStartingViewportLineCount(viewMode: ViewMode2): Float
abstract class MediaGridFragment<TViewModel : MediaGridViewModel>
    : SelectableMediaListFragment<TViewModel>() {

    var listState: Int = 0
    var mediaGridUpdater: ScheduledRunnable? = null
    var deselectTimer: ScheduledRunnable? = null
    var gridAnimator: ScheduledRunnable? = null
    var alwaysDragSelect: Boolean = false
    var selectOnDrag: Boolean = false
    var columnCount: Int = 0
    var coverView: View? = null
    var columnOffsets: IntArray? = null
    var columnWidths: FloatArray? = null
    var fastScrollerThumb: View? = null
    var scaleFactor: Float = 0f
    var scaleGestureDetector: ScaleGestureDetector? = null
    var containerView: ViewGroup? = null
    var scaleStartSpan: Float = 0f
    var selectionUpdater: ScheduledRunnable? = null
    var scrollStateUpdater: ScheduledRunnable? = null
    var insetsUpdater: ScheduledRunnable? = null
    var viewModeUpdater: ScheduledRunnable? = null
    var isScaling: Boolean = false
    val layoutUpdater: ScheduledRunnable
    val spanCounts: IntArray
    val gridInsets: Array<Insets?>
    var bottomSheetState: BottomSheetState? = null
    val mediaListViews: Array<RecyclerView?>
    val pendingDeselectKeys: HashSet<Any?>
    var lastSelectedIndex: Int = 0
    val dismissedMediaKeys: HashSet<Any?>
    var activeTouchId: Int = 0
    var lastTouchX: Float = 0f
    var lastTouchY: Float = 0f
    val firstHolderRef: MutableRef<RecyclerView.ViewHolder?>
    val lastHolderRef: MutableRef<RecyclerView.ViewHolder?>
    val modeSwitchThrottle: ScheduledRunnable
    val thumbScrollUpdater: ScheduledRunnable

    /**
     * Extends or shrinks a drag selection to the item under (x, y). The range runs from the item
     * index stored in activeTouchId to the item found now. Returns true only when an item was
     * found and the selection was updated. It returns false when selection mode is NONE, scrolling
     * is suppressed, the view, layout manager or adapter is missing, or no item lies under or near
     * the touch.
     */
    fun handleDragSelect(x: Float, y: Float): Boolean {
        if(this.property(SelectableMediaListFragment.selectionMode) != SelectionMode.NONE
            && !(this.property(MediaGridFragment.IS_SCROLL_SUPPRESSED) as Boolean)) {
            // columnCount is reused here as the minimum drag distance in pixels and is loaded
            // lazily from a dimension resource. Zero means not yet loaded, so a resource that
            // resolves to 0 is read again on every call.
            if(this.columnCount == 0)
                this.columnCount = this.resources.getDimensionPixelSize(R.dimen.sal_min_drag_delta)

            // Moves shorter than the minimum distance from the last touch point are ignored unless
            // alwaysDragSelect is set. For example, with a 10 px threshold, a move from (100, 100)
            // to (106, 108) is 10 px long and is processed, because the test uses "not less than".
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
                                // activeTouchId holds the adapter position where the drag started.
                                // It is the fixed end of the selection range.
                                val oldSelectedIndex: Int = this.activeTouchId
                                var mediaIndex: Int = RecyclerView.NO_POSITION
                                val touchedView: View? = mediaGridListView.findChildViewUnder(x, y)
                                if (touchedView != null) {
                                    var child: View? = mediaGridListView.findContainingItemView(touchedView)
                                    var holder: RecyclerView.ViewHolder? = null
                                    if (child != null) {
                                        holder = mediaGridListView.N(child)
                                    }

                                    if (holder != null && holder is MediaGridViewHolder) {
                                        mediaIndex = holder.b()
                                    }
                                }

                                var rangeModified = false
                                // The touch is not on an item: look for the nearest item in the visible rows
                                if(mediaIndex == -1) {
                                    // columnWidths is reused as a scratch pair [firstVisibleRow,
                                    // lastVisibleRow] filled by findVisibleRowRange. It is
                                    // allocated once and then kept.
                                    var columnWidths = this.columnWidths
                                    if (columnWidths == null) {
                                        columnWidths = FloatArray(2)
                                        this.columnWidths = columnWidths
                                    }

                                    if (layoutManager2.findVisibleRowRange(columnWidths)) {
                                        var rowPositions = this.columnOffsets
                                        val spanCount: Int = layoutManager2.spanCount
                                        // The buffer is sized to the span count when it is first
                                        // created. It is never resized, so it assumes the span
                                        // count does not change afterwards.
                                        if (rowPositions == null) {
                                            rowPositions = IntArray(spanCount)
                                            this.columnOffsets = rowPositions
                                        }

                                        val rowCount: Int = layoutManager2.getRowCount()
                                        var rowIndex: Int = columnWidths[0].toInt()
                                        val lastRow: Int = columnWidths[1].toInt()
                                        if (rowIndex <= lastRow) {
                                            rows@ do {
                                                if (layoutManager2.getRowPositions(rowPositions, rowIndex)) {
                                                    // y equal to lastTouchY matches neither branch, so a
                                                    // purely horizontal move into a gap finds no item.
                                                    if (y > this.lastTouchY) {
                                                        // Columns are scanned from right to left, so the
                                                        // match closest to x wins.
                                                        var column: Int = rowPositions.size - 1
                                                        if (-1 < column) {
                                                            do {
                                                                val dex: Int = rowPositions[column]
                                                                if (dex != -1) {
                                                                    val holderForColumn: RecyclerView.ViewHolder? = mediaGridListView.J(dex)
                                                                    if (holderForColumn != null) {
                                                                        val itemView: View = holderForColumn.itemView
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
                                                        var column: Int = rowPositions.size - 1
                                                        if (-1 < column) {
                                                            do {
                                                                val position: Int = rowPositions[column]
                                                                if (position != -1) {
                                                                    val holderForColumn: RecyclerView.ViewHolder? = mediaGridListView.J(position)
                                                                    if (holderForColumn != null) {
                                                                        val itemView: View = holderForColumn.itemView
                                                                        if (itemView.getTop() <= y && y <= itemView.getBottom() && itemView.getRight() < x) {
                                                                            // After a match in the upward direction, later rows
                                                                            // are searched for an item with view type 0. A
                                                                            // non-zero type ends the scan of that row. The
                                                                            // search stops at the first row that yields a
                                                                            // position.
                                                                            val nextRowPositions: IntArray = IntArray(spanCount)
                                                                            var nextRow: Int = rowIndex + 1

                                                                            do {
                                                                                if (nextRow >= layoutManager2.getRowCount()) {
                                                                                    break
                                                                                }

                                                                                if (layoutManager2.getRowPositions(nextRowPositions, nextRow)) {
                                                                                    for(nextColumn in spanCount - 1 downTo 0) {
                                                                                        val nextPosition = nextRowPositions[nextColumn]
                                                                                        if (nextPosition != RecyclerView.NO_POSITION) {
                                                                                            if (apt.getItemViewType(nextPosition) != 0) {
                                                                                                break
                                                                                            }

                                                                                            mediaIndex = nextPosition
                                                                                        }
                                                                                    }

                                                                                    // A candidate past the drag start is discarded, so
                                                                                    // an upward drag can never select beyond the anchor.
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

                                                if (rowIndex == lastRow) {
                                                    break
                                                }

                                                ++rowIndex
                                            } while (true)
                                        }
                                    }
                                }

                                if(mediaIndex != -1) {
                                    var rangeStart: Int
                                    var rangeEnd: Int
                                    // The range is put in order, so the same loop serves drags in
                                    // either direction. For example, with anchor 12 and target 7,
                                    // positions 7 to 12 are visited.
                                    if(oldSelectedIndex > mediaIndex) {
                                        rangeStart = mediaIndex
                                        rangeEnd = oldSelectedIndex
                                    } else {
                                        rangeStart = oldSelectedIndex
                                        rangeEnd = mediaIndex
                                    }

                                    // The first time an item is reached during this drag, its
                                    // state before the drag is recorded. Keys that were already
                                    // selected go into dismissedMediaKeys, and keys that were
                                    // unselected go into pendingDeselectKeys. Only that first
                                    // visit is recorded, so later passes cannot overwrite it.
                                    val dismissList: MutableSet<Any?> = this.pendingDeselectKeys
                                    val mediaKeyMap: MutableSet<Any?> = this.dismissedMediaKeys
                                    if (rangeStart <= rangeEnd) {
                                        do {
                                            // Only positions that currently have a bound holder
                                            // are changed. Items scrolled out of view inside the
                                            // range are skipped.
                                            val mgHolder: RecyclerView.ViewHolder? = mediaGridListView.J(rangeStart)
                                            if (mgHolder != null && mgHolder is MediaGridViewHolder) {
                                                val mediaInfo: MediaInfo2? = mgHolder.element as MediaInfo2?
                                                if (mediaInfo != null) {
                                                    if (!mediaKeyMap.contains(mediaInfo.getKey())) {
                                                        if (!dismissList.contains(mediaInfo.getKey())) {
                                                            if (viewModel.isSelected(mediaInfo.getKey())) {
                                                                mediaKeyMap.add(mediaInfo.getKey())
                                                            } else {
                                                                dismissList.add(mediaInfo.getKey())
                                                            }
                                                        }
                                                    }

                                                    // selectOnDrag decides whether the whole range is
                                                    // selected or unselected. Every item in the range
                                                    // gets the same state.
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
                                    if (lastIndex != -1) {
                                        if (lastIndex + 1 <= mediaIndex && mediaIndex < oldSelectedIndex) {
                                            rangeStart = lastIndex
                                            rangeEnd = mediaIndex - 1
                                            rangeModified = true
                                        } else if (oldSelectedIndex + 1 <= mediaIndex && mediaIndex < lastIndex) {
                                            rangeStart = mediaIndex + 1
                                            rangeEnd = lastIndex
                                            rangeModified = true
                                        } else if (lastIndex + 1 <= oldSelectedIndex && oldSelectedIndex < mediaIndex) {
                                            rangeStart = lastIndex
                                            rangeEnd = oldSelectedIndex - 1
                                            rangeModified = true
                                        } else if (mediaIndex + 1 <= oldSelectedIndex && oldSelectedIndex < lastIndex) {
                                            rangeStart = oldSelectedIndex + 1
                                            rangeEnd = lastIndex
                                            rangeModified = true
                                        } else if (mediaIndex == oldSelectedIndex && lastIndex != mediaIndex) {
                                            if (mediaIndex < lastIndex) {
                                                rangeStart = mediaIndex + 1
                                                rangeEnd = lastIndex
                                            } else {
                                                rangeStart = lastIndex
                                                rangeEnd = mediaIndex - 1
                                            }
                                            rangeModified = true
                                        }

                                        if (rangeModified && rangeStart <= rangeEnd) {
                                            do {
                                                val restoreHolder: RecyclerView.ViewHolder? = mediaGridListView.J(rangeStart)
                                                if (restoreHolder != null && restoreHolder is MediaGridViewHolder) {
                                                    val mediaInfo: MediaInfo2? = restoreHolder.element as MediaInfo2?
                                                    if (mediaInfo != null) {
                                                        // Restoring uses the state recorded before the drag:
                                                        // keys in the selected set are selected again, and
                                                        // keys in the unselected set are unselected again.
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

                                    // This is stored only when a target was found, so a touch in a
                                    // gap keeps the previous target for the next shrink check.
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

    /**
     * Starts a selection change and, 300 ms later, runs the grid task with code 12. The task is
     * created once and reused, and scheduling it again restarts the delay.
     */
    final override fun onMediaMovingStarted() {
        this.viewModel?.beginSelectionChange()
        if(this.mediaGridUpdater == null)
            this.mediaGridUpdater = ScheduledRunnable(this, MediaGridRunnable(this, 12))

        mediaGridUpdater!!.schedule(300L)
    }

    /**
     * Each view mode has its own list view, indexed by the enum ordinal. The result is null when
     * the view for that mode is not created.
     */
    fun getMediaListView(): RecyclerView? =
        mediaListViews[(this.property(MediaGridFragment.currentViewMode) as ViewMode2).ordinal]

    /**
     * Places the fast-scroller thumb in proportion to the centre of the visible rows. It hides the
     * filmstrip when the track is too short, a view or the layout manager is missing, or all rows
     * already fit in the viewport. With doScroll set, it also shows the thumb and restarts a 1.5 s
     * timer.
     */
    fun updateFastScroller(doScroll: Boolean, animate: Boolean) {
        modeSwitchThrottle.cancel()
        val thumbScrollUpdater = this.thumbScrollUpdater
        thumbScrollUpdater.cancel()
        // The thumb is positioned only while the FastScrollerEnabledKey property is false.
        if(!(this.property(FastScrollerEnabledKey) as Boolean)) {
            val coverView: View? = this.coverView
            if(coverView != null) {
                // The track length is the cover view's height minus its vertical padding.
                // updateMediaListPadding sets that padding.
                val requiredScroll: Int = coverView.getHeight() - coverView.getPaddingTop() - coverView.getPaddingBottom()
                if(requiredScroll > 0) {
                    val thumb: View? = this.fastScrollerThumb
                    if(thumb != null) {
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
                                    val viewPortStartingLineCount: Float =
                                        this.calculateStartingViewportLineCount(viewMode)
                                    val viewPortEndingLineCount: Float =
                                        this.calculateEndingViewportLineCount(viewMode)
                                    val totalLineCount: Float = predictiveGridLayoutManager.getRowCount().toFloat()
                                    // If the start and end viewport line counts together cover all
                                    // rows, there is nothing to scroll, so no thumb is needed.
                                    if(viewPortStartingLineCount + viewPortEndingLineCount >= totalLineCount) {
                                        this.toggleFilmstrip(false)
                                    } else {
                                        var columnWidths = this.columnWidths
                                        if(columnWidths == null) {
                                            columnWidths = FloatArray(2)
                                            this.columnWidths = columnWidths
                                        }

                                        if(!predictiveGridLayoutManager.findVisibleRowRange(columnWidths)) {
                                            Log.println(Log.WARN, LogTags.tagFor(getLogName()), "updateMediaListViewFastScroller, range is invalid")

                                            this.toggleFilmstrip(false)
                                        } else {
                                            // The fraction is (centre row − start/2) / (rows −
                                            // start/2 − end/2), with the divisor at least 1 and
                                            // the result capped at 1. For example, visible rows 10
                                            // to 20 with start = end = 10 and 100 rows give (15 −
                                            // 5) / 90 ≈ 0.11.
                                            var positionPercentage = Math.min(1.0f, ((columnWidths[0] + columnWidths[1]) / 2 - viewPortStartingLineCount / 2) / Math.max(1.0f, totalLineCount - viewPortStartingLineCount / 2 - viewPortEndingLineCount / 2))
                                            // Near the top, the centre can sit above start/2 and
                                            // make the value negative, so it is clamped to 0.
                                            if(positionPercentage < 0.0f) {
                                                val msg: String = ("updateMediaListViewFastScroller, relativePosition "
                                                        + positionPercentage + " is less than 0. CenterPosition:" + (columnWidths[0] + columnWidths[1]) / 2 + ", startingViewPort:" + viewPortStartingLineCount + ", availableScrollRange: " + Math.max(1.0f, totalLineCount - viewPortStartingLineCount / 2 - viewPortEndingLineCount / 2))

                                                Log.println(Log.DEBUG, LogTags.tagFor(getLogName()), msg)
                                                positionPercentage = 0.0f
                                            }

                                            val newTranslationY: Float =
                                                (requiredScroll - thumb.getHeight()) * positionPercentage
                                            if(animate) {
                                                val distance: Float = newTranslationY - thumb.getTranslationY()
                                                // When animating, each 33 ms step closes half of the
                                                // remaining gap until the gap is 10 px or less, and
                                                // then the thumb snaps into place. For example, a
                                                // 100 px gap becomes 50, 25, 12.5, and then the
                                                // thumb snaps.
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

                                            if(doScroll) {
                                                val thumbView: View? = this.fastScrollerThumb
                                                if(thumbView == null) {
                                                    return
                                                }

                                                // The first scroll after the thumb was hidden fades
                                                // it in over 250 ms and starts the 1.5 s grid task
                                                // with code 6. Later scrolls push that timer back,
                                                // except while the sheet is being dragged.
                                                if(bottomSheetState == BottomSheetState.HIDDEN) {
                                                    bottomSheetState = BottomSheetState.COLLAPSED
                                                    val animator: ViewPropertyAnimator = thumbView.animate()
                                                    animator.cancel()
                                                    animator.alpha(1.0f)
                                                        .setDuration(250L)
                                                        .start()
                                                    if(gridAnimator == null)
                                                        gridAnimator = ScheduledRunnable(this, MediaGridRunnable(this, 6))

                                                    gridAnimator!!.schedule(1500L)
                                                } else if(bottomSheetState != BottomSheetState.DRAGGING && gridAnimator != null) {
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

    fun getMediaListView(viewMode: ViewMode2): RecyclerView? {
        return mediaListViews[viewMode.ordinal]
    }

    /**
     * Pads the cover view so its inner track is centred and defaultGap tall. When the space left
     * after the list's padding plus negative insets is not more than defaultGap, the padding is
     * that larger top/bottom value. For example, with height 1000 and gap 40, the padding is (1000
     * − 40) / 2 = 480.
     */
    fun updateMediaListPadding(viewMode: ViewMode2, mediaListView: RecyclerView) {
        val coverView: View = this.coverView ?: return

        val insets: Insets = this.gridInsets[viewMode.ordinal] ?: Insets.NONE
        // Only negative insets add padding, and positive ones count as 0.
        val top: Int = mediaListView.getPaddingTop() + Math.max(0, -insets.top)
        val bottom: Int = mediaListView.getPaddingBottom() + Math.max(0, -insets.bottom)
        val contentHeight: Int = Math.max(top, bottom)
        val coverViewHeight: Int = coverView.getHeight() - contentHeight - contentHeight
        val defaultGap: Int = this.resources.getDimensionPixelSize(R.dimen.sal_space_normal)
        var paddingVertical: Int = contentHeight
        if(coverViewHeight > defaultGap) {
            // shr binds more loosely than minus, so this evaluates to (height − defaultGap) / 2.
            paddingVertical = coverView.getHeight() - defaultGap shr 1
        }

        coverView.setPadding(0, paddingVertical, 0, paddingVertical)
        // requestLayout cannot take effect while the view is in a layout pass, so the update is
        // posted to run afterwards.
        if(coverView.isInLayout()) {
            handler.post(FilmstripVisibilityRunnable(coverView, 1))
        } else {
            coverView.requestLayout()
        }

        // When the sheet is collapsed, the thumb task is run at once so it follows the new track.
        if(bottomSheetState == BottomSheetState.COLLAPSED)
            ScheduledRunnable.scheduleNow(modeSwitchThrottle)
    }

    final override fun onMediaRestorationCompleted() {
        this.deselectTimer?.cancel()
        super.onMediaRestorationCompleted()
    }

    /**
     * Returns the adapter positions from the first to the last selection holder. It returns -1..-1
     * when findSelectionHolders reports none. The shared holder refs are overwritten on every
     * call.
     */
    fun getSelectionRange(viewMode: ViewMode2, mediaListView: RecyclerView): IntProgression {
        val mediaFirstHolderRef = this.firstHolderRef
        val mediaLastHolderRef = this.lastHolderRef

        if(this.findSelectionHolders(viewMode, mediaListView, mediaFirstHolderRef, mediaLastHolderRef)) {
            var h: RecyclerView.ViewHolder? = mediaFirstHolderRef.value
            var index: Int = h!!.b()
            h = mediaLastHolderRef.value
            return IntProgression.fromClosedRange(index, h!!.b(), 1)
        } else {
            return IntProgression.fromClosedRange(-1, -1, 1)
        }
    }

    companion object {
        lateinit var FastScrollerEnabledKey: PropertyKey
        lateinit var IS_OPENING_FILMSTRIP: PropertyKey
        lateinit var IS_SCROLL_SUPPRESSED: PropertyKey
        lateinit var currentViewMode: PropertyKey
    }

}
