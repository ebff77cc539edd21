/*
 * Grid adapter that adds no behaviour of its own; the constructor hands the fragment, view mode,
 * list and recycler view to MediaGridAdapter.
 */
package com.taltato.gallery.fragment;

import app.collection.MediaList;
import app.gallery.filter.ViewMode2;

import androidx.recyclerview.widget.RecyclerView;

public final class DateGridAdapter extends MediaGridAdapter {
    public DateGridAdapter(final MediaGridFragment fragment, final ViewMode2 viewMode, final MediaList list, final RecyclerView recyclerView) {
        super(fragment, viewMode, list, recyclerView);
    }
}
