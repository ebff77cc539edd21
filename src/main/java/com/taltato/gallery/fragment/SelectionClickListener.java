/*
 * Handles clicks that leave the media selection page, with the action code choosing how. Action 0
 * calls the fragment's backToPreviousPage with BACK_PRESSED. Every other action goes through the
 * static Fragment.requestBackToPreviousPage instead.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import app.event.AppPrefs;
import navigation.BackPressEvent;

public final class SelectionClickListener implements View.OnClickListener {

    public final int action;

    public final MediaSelectionFragment fragment;

    public SelectionClickListener(MediaSelectionFragment mediaSelectionFragment, int action) {
        this.action = action;
        this.fragment = mediaSelectionFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        // The action code is fixed at construction, so one listener instance always takes the same
        // path.
        switch (this.action) {
            case 0:
                AppPrefs appPrefs = MediaSelectionFragment.MEDIA_SELECTED_KEY;
                fragment.backToPreviousPage(BackPressEvent.BACK_PRESSED);
                break;
            default:
                AppPrefs appPrefs2 = MediaSelectionFragment.MEDIA_SELECTED_KEY;
                Fragment.requestBackToPreviousPage(fragment);
                break;
        }
    }
}
