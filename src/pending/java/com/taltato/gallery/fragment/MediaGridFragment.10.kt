package com.taltato.gallery.fragment

import android.util.Log
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.LogConfig
import app.collection.LogUtils
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.SelectionMode
import app.gallery.filter.ViewMode2
import app.gallery.ui.TagLabelHolder
import app.media2.MediaInfo2
import app.media2.SortOrder
import app.task.ScheduledRunnable
import app.property.PropertyKey
import com.taltato.gallery.lifecycle.MediaGridViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.view.SpannedGridLayoutManager

abstract class MediaGridFragment<TViewModel : MediaGridViewModel> :
    SelectableMediaListFragment<TViewModel>() {
    lateinit var adapters: Array<TagLabelHolder?>
    lateinit var columnFooters: Array<View?>
    lateinit var columnHeaders: Array<View?>
    lateinit var columnRanges: Array<ChangeAwareList<*>?>
    var filmstripContainer: FrameLayout? = null
    lateinit var listViewLocation: IntArray
    lateinit var mediaListViews: Array<RecyclerView?>
    var scaleGestureDetector: ScaleGestureDetector? = null
    var cachedScale = 0f
    var pendingRunnable: ScheduledRunnable? = null
    lateinit var scheduledRunnable: ScheduledRunnable
    lateinit var tempLocation: IntArray
    lateinit var delayedRunnable: ScheduledRunnable

    companion object {
        lateinit var IS_DRAG_ENABLED: PropertyKey

        lateinit var currentViewMode: PropertyKey

        lateinit var isMediaListChanged: PropertyKey

        lateinit var FastScrollerEnabledKey: PropertyKey

        lateinit var VIEW_MODE_PROPERTY: PropertyKey
    }

    /**
     * Updates the sticky time-group header of [viewMode] over its grid: the header view,
     * the gradient views around it, their positions and their alpha.
     */
    fun updateStickyHeader(viewMode: ViewMode2) {
        val viewModel = this.viewModel ?: return
        if (viewMode !in MediaGridViewModel.groupedViewModes) return

        val ordinal = viewMode.ordinal
        var headerHolder: TagLabelHolder? = adapters[ordinal]
        var headerView: View? = headerHolder?.itemView
        val current = this.getPropertyValue(currentViewMode)
        // Only the current mode's grid, or the one held in IS_DRAG_ENABLED, gets a sticky header.
        // Every other grid has all three overlay views hidden and does no more work.
        if (viewMode != current && viewMode != this.getPropertyValue(IS_DRAG_ENABLED)) {
            headerView?.visibility = 8
            columnFooters[ordinal]?.visibility = 8
            columnHeaders[ordinal]?.visibility = 8
            return
        }
        val filmstripContainer = this.filmstripContainer ?: return
        val items = columnRanges[ordinal] ?: return
        val recyclerView = mediaListViews[ordinal] ?: return

        filmstripContainer.getLocationInWindow(this.listViewLocation)
        val i = this.listViewLocation[1]
        var y = this.getPropertyValue(isMediaListChanged) as Int
        // At or past the status bar bound, relative to the container's window position, y moves up
        // by one pixel.
        if (y >= (this.getPropertyValue(Fragment.statusBarSizeProperty) as Int) - i) {
            y--
        }
        val layoutManager = recyclerView.layoutManager as SpannedGridLayoutManager
        val spanCount = layoutManager.spanCount
        val intArray = IntArray(spanCount)
        val visibleRange = layoutManager.getVisibleRange()
        var line = visibleRange.first
        val lastLine = visibleRange.last

        // The first header item at or below the sticky position, and the header to show in it
        var nextHeaderHolder: RecyclerView.ViewHolder? = null
        var sectionHeader: MediaSectionHeader? = null
        if (line <= lastLine) {
            search@ while (true) {
                layoutManager.getPositionsInLine(intArray, line)
                val position = intArray[0]
                if (position >= 0) {
                    val itemHolder = recyclerView.J(position)
                    if (itemHolder != null) {
                        // Header items already scrolled above the sticky line are hidden when
                        // their group has more items than one row holds, because the sticky header
                        // covers that group. Groups that fit in a single row keep their own label.
                        if (itemHolder.itemView.top < y) {
                            if (itemHolder is TagLabelHolder) {
                                val timestamp = itemHolder.tags?.timestamp ?: 0L
                                itemHolder.setContentAlpha(
                                    if (viewModel.getGroupMediaCount(viewMode, timestamp) > spanCount) 0.0f else 1.0f
                                )
                            }
                        } else {
                            val obj = items[position]
                            if (obj is MediaSectionHeader) {
                                (itemHolder as? TagLabelHolder)?.setContentAlpha(1.0f)
                                nextHeaderHolder = itemHolder
                                val timestamp = obj.timestamp
                                val groupList = viewModel.displayMediaLists[viewMode.ordinal]
                                var groupIndex: Int
                                if (groupList == null) {
                                    groupIndex = -1
                                } else {
                                    val groupKeys = groupList.groupKeys
                                    groupIndex = groupKeys.indexOfKey(groupList.groupKeySelector(timestamp))
                                    if (groupIndex >= 0) {
                                        // Group keys are indexed in ascending order, so for any
                                        // other sort direction the index is mirrored into display
                                        // order before stepping back to the previous group.
                                        if (groupList.sortDirection != SortOrder.ASCENDING) {
                                            groupIndex = groupKeys.size() - groupIndex - 1
                                        }
                                    }
                                }
                                // The sticky header shows the group before the first header still
                                // visible below y. An index of 0 (the first group) or -1 (key not
                                // found) leaves nothing above it, so no header is shown.
                                if (groupIndex > 0) {
                                    groupIndex--
                                    val previousList = viewModel.displayMediaLists[viewMode.ordinal]
                                        ?: throw IllegalArgumentException()
                                    val sections = previousList.sections
                                    sectionHeader = if (previousList.sortDirection == SortOrder.ASCENDING) {
                                        sections.valueAt(groupIndex)!!
                                    } else {
                                        // Mirrors the display index back into key order so that
                                        // the section lookup uses the same ordering as groupKeys.
                                        sections.valueAt(previousList.groupKeys.size() - groupIndex - 1)!!
                                    }
                                    break@search
                                }
                                sectionHeader = null
                                break@search
                            }
                            // Until a header item below y is found, the group of the first media
                            // item in view is used. The search still goes on, and a later header
                            // item replaces this choice.
                            if (obj is MediaInfo2 && sectionHeader == null) {
                                val mediaKey = obj.key
                                val media = (viewModel.getMediaManager() as MediaManagerImpl).getMediaInfo(mediaKey)
                                if (media == null) {
                                    LogConfig.TAG
                                    Log.println(
                                        6,
                                        LogUtils.getTag(viewModel.getLogName()),
                                        "getTimeGroupHeaderOrNull, media $mediaKey not found"
                                    )
                                    sectionHeader = null
                                } else {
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
                // The scan covers every visible line from first to last. It stops early at the
                // first section header found at or below y.
                if (line == lastLine) {
                    break
                }
                line++
            }
        }

        if (sectionHeader == null) {
            headerView?.visibility = 8
            columnFooters[ordinal]?.visibility = 8
            columnHeaders[ordinal]?.visibility = 8
        } else {
            var view3 = columnFooters[ordinal]
            if (view3 == null) {
                view3 = View(requireContext())
                view3.setBackgroundResource(2131231006)
                filmstripContainer.addView(view3)
                columnFooters[ordinal] = view3
            }
            // The footer gradient spans from the container's top edge down to y, and never gets a
            // negative height.
            val other = Math.max(
                0,
                y - i
            )
            val layoutParams = view3.layoutParams
            if (layoutParams.height != other) {
                layoutParams.height = other
                view3.requestLayout()
            }
            view3.visibility = 0
            if (headerHolder == null) {
                // The header view is created once per view mode and reused afterwards. Its layout
                // listener runs this method again so that position and alpha follow the header's
                // measured height.
                headerHolder = TagLabelHolder(this, filmstripContainer, viewMode)
                LogConfig.TAG
                Log.println(
                    3,
                    LogUtils.getTag(getLogName()),
                    "updateMediaListViewStickyHeader, create header view for $viewMode"
                )
                if (!headerHolder.pending) {
                    headerHolder.pending = true
                    val p0 = headerHolder.getColor2(2131100574)
                    headerHolder.timeLabel.setTextColor(p0)
                }
                adapters[ordinal] = headerHolder
                val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    updateStickyHeader(viewMode)
                }
                headerView = headerHolder.itemView
                headerView.addOnLayoutChangeListener(layoutChangeListener)
                filmstripContainer.addView(headerView)
                val p02 = headerView.layoutParams as ViewGroup.MarginLayoutParams
                // Matches the grid's horizontal padding so the floating header lines up with the
                // grid content.
                p02.leftMargin = recyclerView.paddingLeft
                p02.rightMargin = recyclerView.paddingRight
            }
            headerHolder.bindTags(sectionHeader)
            var view5 = columnHeaders[ordinal]
            if (view5 == null) {
                view5 = View(requireContext())
                view5.setBackgroundResource(2131231005)
                filmstripContainer.addView(view5)
                columnHeaders[ordinal] = view5
            }
            val layoutParams3 = view5.layoutParams
            // The header gradient is kept the same height as the header view. requestLayout is
            // only called when that height actually changes.
            if (layoutParams3.height != headerView!!.height) {
                layoutParams3.height = headerView.height
                view5.requestLayout()
            }
            view5.translationY = y.toFloat()
            view5.visibility = 0
            headerView.translationY = if (nextHeaderHolder != null) {
                Math.min(y, nextHeaderHolder.itemView.top - (headerView.height shl 1)).toFloat()
            } else {
                // Only the sticky header is pushed: it starts moving up once the next header's top
                // is within twice its height of y. With y = 100, height 40 and the next header at
                // top 150, it sits at min(100, 150 - 80) = 70.
                y.toFloat()
            }
            val contentAlpha: Float
            if (nextHeaderHolder != null) {
                val f15 = headerView.height
                // Fades the sticky header out as the next header moves under it: with y = 100,
                // height 40 and the next top at 160, alpha is (160 - 100 - 40) / 40 = 0.5. It
                // reaches 0 once the gap is one header height or less and is never negative. Above
                // 1 is not clamped here.
                contentAlpha = Math.max(
                    0.0f,
                    (nextHeaderHolder.itemView.top - y - f15).toFloat() / f15
                )
            } else {
                contentAlpha = 1.0f
            }
            headerHolder.setContentAlpha(contentAlpha)
            val showTags = getPropertyValue(SelectableMediaListFragment.selectionMode) === SelectionMode.NONE
            // Tags are rebound only when the selection state flips, so the label switches between
            // showing tags and not showing them.
            if (headerHolder.showTags != showTags) {
                headerHolder.showTags = showTags
                val timeGroupHeader = headerHolder.tags
                if (timeGroupHeader != null) {
                    headerHolder.applyTags(timeGroupHeader)
                }
            }
            headerView.visibility = 0
            headerView.bringToFront()
            val value = getPropertyValue(VIEW_MODE_PROPERTY) as Number
            var floatValue = value.toFloat()
            // A non-finite value would carry through into every alpha, so it is treated as 0.
            if (floatValue.isInfinite() || floatValue.isNaN()) {
                floatValue = 0.0f
            }
            // Alpha for the grid that is not the one in IS_DRAG_ENABLED is either inverted (1 -
            // value) or left fully opaque, depending on FastScrollerEnabledKey.
            if (viewMode != getPropertyValue(IS_DRAG_ENABLED)) {
                floatValue =
                    if (getPropertyValue(FastScrollerEnabledKey) as Boolean) 1 - floatValue else 1.0f
            }
            view3.alpha = floatValue
            view5.alpha = floatValue
            // When a group fits within one row, the sticky label stays invisible, since the
            // group's own header row is enough. The gradients still use the shared alpha.
            headerView.alpha =
                if (viewModel.getGroupMediaCount(
                        viewMode,
                        sectionHeader.timestamp
                    ) <= spanCount
                ) 0.0f else floatValue
        }
    }

}
