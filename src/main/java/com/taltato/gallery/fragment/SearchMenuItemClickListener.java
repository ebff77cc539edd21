/*
 * Toolbar menu listener for the search fragment, with the branch chosen by kind. The non-zero kind
 * selects every item in the search view model when its menu item is clicked. Kind 0 checks a
 * single item id and changes no state. Both branches report every click as handled by returning
 * true.
 */
package com.taltato.gallery.fragment;

import android.view.MenuItem;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

public final class SearchMenuItemClickListener implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final MediaSearchFragment fragment;

    public SearchMenuItemClickListener(MediaSearchFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ViewModelFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    if (item.getItemId() == 2131362400) {
                        fragment.getClass();
                    }
                    // True marks the click as handled even for item ids this branch does not
                    // match.
                    return true;
                }
            default:
                {
                    if (item.getItemId() == 2131361922) {
                        // The fragment's viewModel must be a MediaSearchViewModel or null for this
                        // cast. A null model means the click selects nothing.
                        SelectableMediaListViewModel viewModel = (MediaSearchViewModel) fragment.viewModel;
                        if (viewModel != null) {
                            viewModel.selectAll();
                        }
                    }
                    return true;
                }
        }
    }
}
