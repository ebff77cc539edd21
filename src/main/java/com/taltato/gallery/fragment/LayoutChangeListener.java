/*
 * Re-applies per-view-mode padding to an EntryMediaGridFragment's media lists when the layout of
 * the view it watches moves. Kind 0 reacts to a change of the bottom edge and pads the list of
 * every view mode that has one. Any other kind reacts to a change of the top edge and pads only
 * the list of the view mode the view model currently holds.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.ViewMode2;

import com.taltato.gallery.lifecycle.EntryMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaGridViewModel;

public final class LayoutChangeListener implements android.view.View.OnLayoutChangeListener {
    public final EntryMediaGridFragment fragment;
    public final int kind;

    public LayoutChangeListener(EntryMediaGridFragment entryMediaGridFragment, int i) {
        kind = i;
        fragment = entryMediaGridFragment;
    }

    @Override
    public final void onLayoutChange(
            View view,
            int i,
            int i2,
            int i3,
            int i4,
            int i5,
            int i6,
            int i7,
            int i8) {
        RecyclerView recyclerView;
        switch (kind) {
            default:
                // i2 and i6 are the new and old top; e.g. a top moving from 0 to 56 re-pads, while
                // a change of width alone does not.
                if (i2 != i6) {
                    EntryMediaGridViewModel viewModel = (EntryMediaGridViewModel) fragment.viewModel;
                    if (viewModel != null) {
                        // With no view model or no view mode stored, nothing is padded.
                        Object prop = viewModel.getProperty(MediaGridViewModel.viewModeKey);

                        if (prop != null) {
                            ViewMode2 viewMode = (ViewMode2) prop;
                            recyclerView = fragment.getMediaListViewFor(viewMode);
                            if (recyclerView != null) {
                                fragment.applyPaddingForViewMode(viewMode, recyclerView);
                            }
                        }
                    }
                }
                break;
            case 0:
                // i4 and i8 are the new and old bottom; view modes without a list yield null and
                // are skipped.
                if (i4 != i8) {
                    for (ViewMode2 viewMode : ViewMode2.ENTRIES) {
                        RecyclerView mediaListViewFor =
                            fragment.getMediaListViewFor(viewMode);
                        if (mediaListViewFor == null) {
                            continue;
                        }
                        fragment.applyPaddingForViewMode(viewMode, mediaListViewFor);
                    }
                }
        }
    }
}
