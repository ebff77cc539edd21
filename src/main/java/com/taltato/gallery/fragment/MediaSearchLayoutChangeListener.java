/*
 * Layout change listener for the search fragment that keeps its grids in step with a view whose
 * edge moves. Kind 0 watches the top edge and the other kinds watch the bottom edge. When the
 * watched edge moved, it goes through the ViewMode2 entries and calls updateGridLayout for each
 * mode whose recycler view the fragment can find. Kind 1 then updates the header layout and
 * content padding on every call. Other non-zero kinds update suggestions and padding only when the
 * bottom moved.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.ViewMode2;

public final class MediaSearchLayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final MediaSearchFragment fragment;

    public MediaSearchLayoutChangeListener(MediaSearchFragment mediaSearchFragment, int i) {
        this.kind = i;
        this.fragment = mediaSearchFragment;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MediaSearchFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    // Only a change in the top edge matters for kind 0; changes to width or to the
                    // bottom edge alone do nothing.
                    if (top != oldTop) {
                        kotlin.enums.EnumEntries viewModes = ViewMode2.ENTRIES;
                        java.util.Iterator iterator = app.util.StringFormatter.iterate(viewModes, viewModes);
                        while (iterator.hasNext()) {
                            ViewMode2 viewMode = (ViewMode2) iterator.next();
                            RecyclerView recyclerView = fragment.findRecyclerView(viewMode);
                            // A mode with no recycler view found is skipped, and the loop moves on
                            // to the next entry.
                            if (recyclerView == null) {
                                continue;
                            }
                            fragment.updateGridLayout(viewMode, recyclerView);
                        }
                    }
                    return;
                }
            case 1:
                {
                    if (bottom != oldBottom) {
                        kotlin.enums.EnumEntries viewModes = ViewMode2.ENTRIES;
                        java.util.Iterator iterator = app.util.StringFormatter.iterate(viewModes, viewModes);
                        while (iterator.hasNext()) {
                            ViewMode2 viewMode = (ViewMode2) iterator.next();
                            RecyclerView recyclerView = fragment.findRecyclerView(viewMode);
                            if (recyclerView == null) {
                                continue;
                            }
                            fragment.updateGridLayout(viewMode, recyclerView);
                        }
                    }
                    // These two calls run on every layout change for kind 1, even when the bottom
                    // edge did not move.
                    fragment.updateHeaderLayout(false);
                    fragment.updateContentPadding();
                    return;
                }
            default:
                {
                    if (bottom != oldBottom) {
                        kotlin.enums.EnumEntries viewModes = ViewMode2.ENTRIES;
                        java.util.Iterator iterator = app.util.StringFormatter.iterate(viewModes, viewModes);
                        while (iterator.hasNext()) {
                            ViewMode2 viewMode = (ViewMode2) iterator.next();
                            RecyclerView recyclerView = fragment.findRecyclerView(viewMode);
                            if (recyclerView == null) {
                                continue;
                            }
                            fragment.updateGridLayout(viewMode, recyclerView);
                        }
                        // Unlike kind 1, this branch updates suggestions and padding only when the
                        // bottom edge moved.
                        fragment.updateSuggestionLayout(false);
                        fragment.updateContentPadding();
                    }
                    return;
                }
        }
    }
}
