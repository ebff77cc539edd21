/*
 * Supplies span sizes and pixel extents for the spanned media grid, based on the type of each list
 * entry. Group keys and section headers span a full line, placeholders take the default span, and
 * media items get a span from the display mode the fragment resolves for them. The media span
 * dimension, the section header height and the placeholder height are measured on first need. They
 * are cached in per-instance fields, where zero or less means "not yet measured". No code here
 * clears these caches, so the cached values last as long as the instance does.
 */
package com.taltato.gallery.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.collection.ChangeAwareList
import app.collection.TaskUtils.buildLogTag
import app.gallery.filter.MediaItemKey
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.ViewMode2
import app.gallery.filter.ViewState
import app.gallery.ui.BindingHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.MediaGridViewHolder
import app.gallery.ui.SpanInfo
import app.gallery.ui.SpanProvider
import android.view.View.MeasureSpec
import app.media2.MediaInfo2
import com.taltato.gallery.R
import com.taltato.gallery.view.SpannedGridLayoutManager

/**
 * spanSize is the full line width in spans. Both the header and the footer span use it, with a
 * single line.
 */
class MediaGridSpanLookup(
    val mediaGridFragment: MediaGridFragment<*>,
    val viewMode: ViewMode2,
    val recyclerView: RecyclerView,
    val mediaList: ChangeAwareList<*>,
    spanSize: Int
) : SpanProvider {

    /**
     * Adapter of the media list view.
     */
    val adapter = recyclerView.adapter as HolderListAdapter

    /**
     * SpanInfo for group keys and section headers, which occupy a whole line.
     */
    val headerSpan = SpanInfo(spanSize, 1)
    /**
     * Used for MediaSectionHeader entries. It has the same size as headerSpan but is a separate
     * object.
     */
    val footerSpan = SpanInfo(spanSize, 1)

    /**
     * This and the next two fields cache measured pixel sizes. A value of zero or below is never
     * trusted, so a failed measurement is retried on the next call.
     */
    var cachedSpecialItemHeight: Int = 0
    var cachedMediaSpanSize: Int = 0
    var cachedPlaceholderHeight: Int = 0

    /**
     * Maps the entry at position to its span. For media entries it also pushes the resolved
     * display mode into the bound holder as a side effect.
     */
    override fun getSpanInfo(position: Int, maxSpanSize: Int): SpanInfo {
        val mediaList = this.mediaList
        return when (val mediaInfo = mediaList[position]) {
            is MediaItemKey -> headerSpan
            is ViewState -> SpannedGridLayoutManager.DEFAULT_ITEM_INFO
            is MediaSectionHeader -> footerSpan
            is MediaInfo2 -> {
                (adapter.findHolderAt(position, true) as? MediaGridViewHolder)
                    .let { holder ->
                        val recyclerView = this.recyclerView

                        // Resolve display mode to determine the actual display span info.
                        mediaGridFragment.resolveSelectionMode(
                            viewMode,
                            recyclerView,
                            mediaInfo,
                            position,
                            maxSpanSize
                        ).also {
                            // findHolderAt may return null or a holder of another type. In that
                            // case the display mode is still used for the span, but no holder is
                            // updated.
                            holder?.setDisplayMode(it)
                        }.let { displayMode ->
                            when (displayMode.ordinal) {
                                // The mapping keys on the enum ordinal, not the constant name.
                                // Reordering the display mode constants would therefore silently
                                // swap the spans. Ordinals above 3 throw.
                                0 -> SpannedGridLayoutManager.DEFAULT_ITEM_INFO
                                1 -> MediaGridFragment.WIDE_ITEM_SPAN
                                2 -> MediaGridFragment.TALL_ITEM_SPAN
                                3 -> MediaGridFragment.LARGE_ITEM_SPAN
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                    }
            }
            else -> SpannedGridLayoutManager.DEFAULT_ITEM_INFO
        }
    }

    /**
     * Despite its name, this returns a pixel extent. For media it is the per-span size times the
     * span's line count; for the other entry types it is a measured height.
     */
    override fun getLineCount(position: Int, spanInfo: SpanInfo): Int {
        // Get view mode and recycler view.
        val viewMode = this.viewMode
        val recyclerView = this.recyclerView

        // Get line count for different items.
        val rlMediaList = this.mediaList
        return when (val mediaInfo = rlMediaList[position]) {
            is MediaInfo2 -> {
                // Calculate span dimension of media list view.
                var mediaSpanSize = this.cachedMediaSpanSize
                // Worked example: vertical grid, width 1080, padding 24, spanCount 4 gives (1080 -
                // 48) / 4 = 258. A span with lineCount 2 then yields 516.
                if (mediaSpanSize <= 0) {
                    // Get media spacing.
                    val mediaSpacing = this.mediaGridFragment.getMediaGridSpacing(viewMode)

                    // Get media padding.
                    val mediaPadding = if (viewMode == ViewMode2.YEAR) {
                        // Year view uses its own padding directly. The other modes subtract the
                        // grid spacing from the standard padding.
                        this.mediaGridFragment.resources.getDimensionPixelSize(R.dimen.media_list_year_view_padding)
                    } else {
                        this.mediaGridFragment.resources.getDimensionPixelSize(R.dimen.media_list_view_padding) - mediaSpacing
                    }

                    // Get span size.
                    val layoutManager = recyclerView.layoutManager
                    val gridLayoutManager = layoutManager as? SpannedGridLayoutManager
                    // Without a SpannedGridLayoutManager, the layout is treated as vertical with
                    // one span, so the span size becomes the full padded width.
                    val orientation =
                        if (gridLayoutManager != null) gridLayoutManager.orientation else 1
                    val spanCount = gridLayoutManager?.spanCount ?: 1

                    // Any orientation other than HORIZONTAL or VERTICAL throws
                    // IllegalArgumentException.
                    when (orientation) {
                        RecyclerView.HORIZONTAL -> {
                            // Getting height of RecyclerView is only available after first layout happened.
                            var totalHeight = recyclerView.measuredHeight
                            // Before the first layout the measured height is 0, so the view is
                            // forced to measure against its parent (or the screen).
                            if (totalHeight <= 0) {
                                Log.println(
                                    Log.WARN,
                                    buildLogTag(mediaGridFragment.logTag),
                                    "calculateMediaListViewSpanDimension, " +
                                            "calculate before first layout of media list view, view mode: $viewMode"
                                )

                                // Force to measure the view.
                                recyclerView.measureToParent()
                                totalHeight = recyclerView.measuredHeight

                                // Log error.
                                if (totalHeight <= 0) {
                                    Log.println(
                                        Log.ERROR,
                                        buildLogTag(mediaGridFragment.logTag),
                                        "calculateMediaListViewSpanDimension, " +
                                                "unable to get proper size of media list view"
                                    )
                                }
                            }
                            // Integer division drops the remainder. For example, a height of 1000
                            // with padding 20 and 3 spans gives 320, leaving 0 pixels unused.
                            mediaSpanSize =
                                (totalHeight - 2 * mediaPadding) / spanCount
                        }
                        RecyclerView.VERTICAL -> {
                            var totalWidth = recyclerView.measuredWidth
                            // This mirrors the horizontal case, using width instead of height.
                            if (totalWidth <= 0) {
                                Log.println(
                                    Log.WARN,
                                    buildLogTag(mediaGridFragment.logTag),
                                    "calculateMediaListViewSpanDimension, " +
                                            "calculate before first layout of media list view, view mode: $viewMode"
                                )

                                // Force to calculate width.
                                recyclerView.measureToParent()
                                totalWidth = recyclerView.measuredWidth

                                // Log error.
                                if (totalWidth <= 0) {
                                    Log.println(
                                        Log.ERROR,
                                        buildLogTag(mediaGridFragment.logTag),
                                        "calculateMediaListViewSpanDimension, " +
                                                "unable to get proper size of media list view"
                                    )
                                }
                            }
                            mediaSpanSize =
                                (totalWidth - 2 * mediaPadding) / spanCount
                        }
                        else ->
                            throw IllegalArgumentException("Invalid layout orientation: $orientation.")
                    }

                    // Save calculation result.
                    this.cachedMediaSpanSize = mediaSpanSize
                }
                // The cached size is reused for every media item, so all media spans share one
                // base dimension regardless of their position.
                mediaSpanSize * spanInfo.lineCount
            }
            // Media group key.
            is MediaItemKey ->
                this.mediaGridFragment.measureGridHeight(
                    viewMode,
                    recyclerView,
                    mediaInfo
                )
            // Media section header.
            is MediaSectionHeader -> {
                // A section header view holder (view type 2) is created once and measured with
                // unspecified specs, so its height is its natural content height.
                var specialItemHeight = this.cachedSpecialItemHeight
                if (specialItemHeight <= 0) {
                    // Create view holder to let it measure view.
                    val sectionHeaderViewHolder = this.mediaGridFragment.createViewHolder(
                        viewMode,
                        recyclerView,
                        2
                    )

                    // Get view.
                    val view = sectionHeaderViewHolder.itemView

                    // Measure view.
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )

                    // Get measured height.
                    specialItemHeight = view.measuredHeight

                    // Save the cached value.
                    this.cachedSpecialItemHeight = specialItemHeight
                }
                specialItemHeight
            }
            // View state (placeholder).
            is ViewState -> {
                // The placeholder is inflated with recyclerView as parent only to get layout
                // params. Because attachToRoot is false, it is never added to the list.
                var placeholderHeight = this.cachedPlaceholderHeight
                if (placeholderHeight <= 0) {
                    val view = LayoutInflater.from(mediaGridFragment.requireContext())
                        .inflate(R.layout.gallery_placeholder, recyclerView, false)
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    placeholderHeight = view.measuredHeight
                    this.cachedPlaceholderHeight = placeholderHeight
                }
                // Like the other caches, a height of 0 leads to inflating and measuring again on
                // every call.
                placeholderHeight
            }
            else -> 0
        }
    }
}

/**
 * Measures the view at its parent's size, so its size is known before the first layout pass; a
 * parent that has no size yet is replaced by the screen size.
 */
private fun View.measureToParent() {
    val parentView = parent as? View
    val metrics = resources.displayMetrics
    // For example, a parent with width 0 gives way to the screen's widthPixels, while a parent
    // width of 720 is used as is.
    val width = parentView?.width?.takeIf { it > 0 } ?: metrics.widthPixels
    val height = parentView?.height?.takeIf { it > 0 } ?: metrics.heightPixels
    // Both specs are EXACTLY, so the view's measured size equals the chosen width and height
    // rather than its content size.
    measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    )
}
