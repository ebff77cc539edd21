/*
 * Pads the bottom of each RecyclerView item by a fixed amount and leaves the final item flush.
 * getItemOffsets looks up the child's holder position and compares it with the item count from the
 * current layout State.
 */
package com.taltato.gallery.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.RecyclerView.State;

import app.protobuf.Preconditions;

// Adds bottom spacing below every item except the last one.
public final class BottomSpacingDecoration extends ItemDecoration {
    public final int bottomSpacing;

    public BottomSpacingDecoration(int spacing) {
        this.bottomSpacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view,
            RecyclerView parent, State state) {
        Preconditions.checkNotNullParameter(outRect, "outRect");
        Preconditions.checkNotNullParameter(view, "view");
        Preconditions.checkNotNullParameter(parent, "parent");
        Preconditions.checkNotNullParameter(state, "state");

        ViewHolder viewHolder = parent.getChildViewHolder(view);
        int pos = viewHolder != null ? viewHolder.getPosition() : -1;
        // With 5 items, positions 0 to 3 get bottomSpacing and position 4 keeps its offset. A
        // missing holder yields -1, which also gets the gap unless the count is 0.
        if (pos < state.getItemCount() - 1) {
            outRect.bottom = bottomSpacing;
        }
    }
}
