package com.taltato.gallery.fragment

import app.gallery.ui.SpanInfo
import app.gallery.ui.SpanProvider
import com.taltato.gallery.view.SpannedGridLayoutManager
import kotlin.math.max

/**
 * Span lookup of the face group grid: every face group takes one column, and its cell is as tall
 * as the column is wide, so the faces form a grid of squares whatever the number of columns.
 */
class FaceGroupSpanLookup : SpanProvider {

    /**
     * The grid laid out; the width of its list view gives the column width.
     */
    var fragment: FaceGroupMediaSetGridFragment<*>? = null

    override fun getSpanInfo(position: Int, maxSpanCount: Int): SpanInfo = SpannedGridLayoutManager.DEFAULT_ITEM_INFO

    /**
     * The layout manager takes the returned value as the cell's height in pixels.
     */
    override fun getLineCount(position: Int, spanInfo: SpanInfo): Int {
        // With no fragment or no list view, the cell gets zero height.
        val view = fragment?.recyclerView ?: return 0
        val spanCount = (view.layoutManager as? SpannedGridLayoutManager)?.getSpanCount() ?: 1
        // Padding comes off before dividing, and max guards a zero span count. For example, 1080
        // px wide with 24 px padding each side and 4 columns gives (1080 - 48) / 4 = 258 px.
        val columnWidth = (view.width - view.paddingLeft - view.paddingRight) / max(1, spanCount)
        return columnWidth * spanInfo.lineCount
    }
}
