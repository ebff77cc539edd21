/*
 * Implements a click listener for the media-set grid screen, with the action chosen by a mode
 * fixed at construction. Mode 0 leaves selection mode through the fragment's view model, and does
 * nothing if the view model is not set. Any other mode asks the static helper on Fragment to go
 * back to the previous page for this fragment.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

import app.property.PropertyKey;

public final class MediaSetMediaGridClickListener implements View.OnClickListener {
    public final int mode;
    public final MediaSetMediaGridFragment fragment;

    public MediaSetMediaGridClickListener(MediaSetMediaGridFragment mediaSetMediaGridFragment, int i) {
        this.mode = i;
        this.fragment = mediaSetMediaGridFragment;
    }

    @Override
    public final void onClick(View view) {
        ViewModelFragment viewModelFragment = this.fragment;
        switch (this.mode) {
            case 0:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    // The view model field can be null; the click is then ignored.
                    SelectableMediaListViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) viewModelFragment.viewModel;
                    if (mediaSetMediaGridViewModel != null) {
                        mediaSetMediaGridViewModel.exitSelectionMode();
                    }
                    return;
                }
            default:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    Fragment.requestBackToPreviousPage(viewModelFragment);
                    return;
                }
        }
    }
}
