/*
 * Adapter for the year view with stable ids. It passes ViewMode2.YEAR to the fragment on each call
 * for holder creation, binding, view types and ids. A REPLACED change rebinds holders already
 * shown in place and notifies only the positions that have no holder; other changes go to the base
 * adapter.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ItemChange;
import app.collection.ListChange;
import app.collection.MediaList;
import app.gallery.filter.ViewMode2;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;

public final class YearGridAdapter extends HolderListAdapter {
    /**
     * Set only while dispatchEvent rebinds a holder, so bindHolder can tell the fragment that this
     * bind is an in-place refresh.
     */
    public BindingHolder reboundHolder;
    public final MediaGridFragment fragment;

    public YearGridAdapter(final MediaGridFragment fragment, final MediaList list) {
        super(list);
        this.fragment = fragment;
        // RecyclerView accepts this only before observers are registered, so it is set in the
        // constructor.
        this.setHasStableIds(true);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder recyclerView_ViewHolder, final int n) {
        this.bindHolder((BindingHolder)recyclerView_ViewHolder, n);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        final ViewMode2 year = ViewMode2.YEAR;
        return this.fragment.createViewHolder(year, (RecyclerView)viewGroup, n);
    }

    @Override
    public final void bindHolder(final BindingHolder d, final int n) {
        super.bindHolder(d, n);
        final ViewMode2 year = ViewMode2.YEAR;
        final Object element = d.element;
        this.fragment.bindMediaItem(year, d, element, n, this.reboundHolder == d);
    }

    @Override
    public final void dispatchEvent(ListChange listChange) {
        if (listChange.type == ItemChange.REPLACED) {
            int count = listChange.count;
            int newIndex = listChange.newIndex;
            int end = count + newIndex;
            // Covers newIndex up to newIndex plus count, exclusive; count 3 at newIndex 10 walks
            // positions 10, 11 and 12.
            for (int i = newIndex; i < end; ++i) {
                final BindingHolder holder = this.findHolderAt(i, true);
                if (holder != null) {
                    // Rebind the visible holder in place instead of notifying a change.
                    reboundHolder = holder;
                    try {
                        this.bindViewHolder(holder, i);
                    }
                    finally {
                        // Reset in finally, so a failing bind cannot leave later binds flagged as
                        // rebinds.
                        reboundHolder = null;
                    }
                }
                else {
                    this.notifyItemRangeChanged(i, 1, null);
                }
            }
            return;
        }
        super.dispatchEvent(listChange);
    }

    @Override
    public final long getItemId(final int n) {
        return this.fragment.stableIdFor(this.list.get(n));
    }

    @Override
    public final int getItemViewType(final int n) {
        final ViewMode2 year = ViewMode2.YEAR;
        // The view type is the span size the fragment computes for the position.
        return MediaGridFragment.spanSizeOf(year, this.list, n);
    }
}
