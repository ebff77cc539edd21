package com.taltato.gallery.fragment;

import android.view.View;

import app.gallery.ui.SpanInfo;
import app.gallery.ui.SpanProvider;

import com.taltato.gallery.view.SpannedGridLayoutManager;

/**
 * Span lookups of the media set grids, by kind. Kind 0 is the scene-group grid: every scene group
 * takes one column, and its cell is as tall as the column is wide, so the covers form a grid of
 * squares whatever the number of columns.
 */
public final class GridItemSizeLookup implements SpanProvider {
    public final int kind;

    /** The grid this lookup lays out and the list view showing it. */
    public SceneGroupMediaSetGridFragment fragment;
    public View view;

    /** Width of one column in pixels, set when the grid's column count is known. */
    public int columnWidth;

    public GridItemSizeLookup(int kind) {
        // Only kind 0 is defined, so other kinds fail here rather than at layout.
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown grid item size lookup kind: " + kind);
        }
        this.kind = kind;
    }

    @Override
    public final SpanInfo getSpanInfo(int position, int maxSpanCount) {
        return SpannedGridLayoutManager.DEFAULT_ITEM_INFO;
    }

    /** The layout manager takes the returned value as the cell's height in pixels. */
    @Override
    public final int getLineCount(int position, SpanInfo spanInfo) {
        // Height is columnWidth times lineCount: 360 px columns with lineCount 1 give a 360 px
        // cell. Left unset, columnWidth is 0 and cells are 0 px tall.
        return this.columnWidth * spanInfo.lineCount;
    }
}
