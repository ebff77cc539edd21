package com.taltato.gallery.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.media2.SortOrder;

/**
 * Menu clicks of the popups of the search screen, by kind. Kind 4 is the sort-order menu of the
 * results' header: the picked order goes to the header's sort callback, which sorts the results.
 */
public final class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final MediaSearchHeaderHolder holder;

    public PopupMenuItemClickListener(int kind, MediaSearchHeaderHolder holder) {
        // Only kind 4 is known, so any other kind fails at construction.
        if (kind != 4) {
            throw new IllegalArgumentException("Unknown popup menu kind: " + kind);
        }
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        SortOrder order;
        // Items are matched by identity against the header's own two items, so any other item
        // returns false and goes unhandled.
        if (item == holder.ascendingMenuItem) {
            order = SortOrder.ASCENDING;
        } else if (item == holder.descendingMenuItem) {
            order = SortOrder.DESCENDING;
        } else {
            return false;
        }
        MediaSearchEventHandler callback = holder.pendingItem;
        // With no callback the pick is still consumed and true is returned, but nothing is sorted.
        if (callback != null) {
            callback.invoke(holder, order);
        }
        return true;
    }
}
