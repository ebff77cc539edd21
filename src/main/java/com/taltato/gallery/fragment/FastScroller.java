package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrollbar state of a list as its scroll listener (FragmentScrollListener kind 4) keeps it:
 * which scrollbars the content needs, where their thumbs sit, and whether they show. The list
 * size is read when the state is made.
 */
public final class FastScroller {
    /** The state in which no scrollbar shows. */
    public static final int STATE_HIDDEN = 0;

    public final RecyclerView mRecyclerView;
    /** Shortest list extent, in pixels, that gets a scrollbar. */
    public final int mScrollbarMinimumRange;
    public int mRecyclerViewWidth;
    public int mRecyclerViewHeight;
    public boolean mNeedVerticalScrollbar;
    public boolean mNeedHorizontalScrollbar;
    public int mVerticalThumbCenterY;
    public int mVerticalThumbHeight;
    public int mHorizontalThumbCenterX;
    public int mHorizontalThumbWidth;
    public int mState = STATE_HIDDEN;

    public FastScroller(RecyclerView recyclerView, int scrollbarMinimumRange) {
        this.mRecyclerView = recyclerView;
        this.mScrollbarMinimumRange = scrollbarMinimumRange;
        // Size is read once here, and before layout both are 0; this class never refreshes them,
        // so later sizes must be written into these public fields.
        this.mRecyclerViewWidth = recyclerView.getWidth();
        this.mRecyclerViewHeight = recyclerView.getHeight();
    }

    /**
     * Changes the visibility state; the list is redrawn so the scrollbars follow.
     */
    public void setState(int state) {
        // Setting the same state returns early, so no redraw is asked for.
        if (this.mState == state) {
            return;
        }
        this.mState = state;
        this.mRecyclerView.invalidate();
    }
}
