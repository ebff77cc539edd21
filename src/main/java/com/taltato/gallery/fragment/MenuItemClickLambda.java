package com.taltato.gallery.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.taltato.gallery.R;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

/**
 * Menu clicks of the albums grid's toolbars, by kind. Kind 6 is the selection toolbar: its close
 * item ends the selection of media sets.
 */
public final class MenuItemClickLambda implements Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final MediaSetListViewModel viewModel;

    public MenuItemClickLambda(int kind, MediaSetListViewModel viewModel) {
        // Only kind 6 is known, so any other kind fails here at construction and not at the first
        // click.
        if (kind != 6) {
            throw new IllegalArgumentException("Unknown menu kind: " + kind);
        }
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_close_selection) {
            // False leaves the click unconsumed for other items of the toolbar.
            return false;
        }
        // The albums grid's view-model is a selectable one.
        ((SelectableMediaSetListViewModel) viewModel).exitSelectionMode();
        // True marks the click as consumed.
        return true;
    }
}
