/*
 * A media grid screen for picking media and returning them as a result. It runs in single or
 * multiple selection mode, chosen by the IsSingleSelection property and kept across recreation in
 * the saved bundle. In single mode the selection is sent as soon as it becomes nonzero. In
 * multiple mode the toolbar shows a done item once something is selected, and the menu is
 * refreshed on every selection count change. Selected keys are sent as a pooled media set under
 * MEDIA_SELECTED_KEY.
 */
package com.taltato.gallery.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ViewModelProvider.Factory;
import androidx.lifecycle.ViewModelStore;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Reflection;

import app.event.AppPrefs;
import navigation.BackPressEvent;

import app.media2.MediaInfo2;
import app.media2.PooledMediaSet;

import app.property.PropertyKey;

import app.gallery.filter.SelectionMode;

import app.util.MediaListFactory;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.taltato.gallery.R;
import com.taltato.gallery.lifecycle.MediaSelectionViewModel;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;
import com.taltato.gallery.lifecycle.ViewModel;
import com.taltato.gallery.view.Toolbar;

public final class MediaSelectionFragment extends MediaSetMediaGridFragment {
    /**
     * Property defaulting to false, so the screen selects multiple items unless it is set
     * otherwise.
     */
    public static final PropertyKey IS_SINGLE_SELECTION_KEY;
    /**
     * Result key under which sendMediaSelection delivers the selected keys.
     */
    public static final AppPrefs MEDIA_SELECTED_KEY;

    static {
        MEDIA_SELECTED_KEY = new AppPrefs(MediaSelectionFragment.class, "MediaSelected");
        IS_SINGLE_SELECTION_KEY = new PropertyKey(MediaSelectionFragment.class,
                "IsSingleSelection", Boolean.FALSE, 56);
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView, so no toolbar is held after the view is
     * gone.
     */
    public Toolbar toolbar;

    // region Getters
    @Override
    public final int getMode() {
        return 0;
    }
    // endregion Getters

    // region Methods
    public final void sendMediaSelection() {
        // Without a view-model there is no selection, so nothing is delivered.
        MediaSetMediaGridViewModel viewModel = this.viewModel;
        if (viewModel == null)
            return;

        PooledMediaSet mediaList = MediaListFactory.createMediaList((Iterable)
                viewModel.getSelectedMediaKeys());
        // refresh runs in finally, so it happens whether or not setResult throws.
        try {
            this.setResult(MEDIA_SELECTED_KEY, mediaList);
        }
        finally {
            mediaList.refresh();
        }
    }

    @Override
    public final void setupToolbar(Toolbar toolbar) {
        // Menu clicks and navigation go to listeners built with mode numbers 5 and 1.
        // onViewCreated later sets a navigation listener with mode 0 on the toolbar it finds in
        // the view.
        toolbar.inflateMenu(R.menu.select_media);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener2(5, this));
        toolbar.setNavigationOnClickListener(new SelectionClickListener(this, 1));
    }

    public final void updateToolbarMenu() {
        MediaSetMediaGridViewModel viewModel = this.viewModel;
        // A missing view-model counts as zero selected.
        int selectedCount = viewModel != null
                ? (Integer) viewModel.getProperty(SelectableMediaListViewModel.selectedMediaCountKey)
                : 0;
        Toolbar toolbar = this.toolbar;
        // The toolbar, its menu or the done item may be missing, for example before the view
        // exists or before the menu was inflated. In any of those cases the method returns without
        // changes.
        if (toolbar == null)
            return;
        Menu menu = toolbar.getMenu();
        if (menu == null)
            return;
        MenuItem selectMenuItem = menu.findItem(R.id.action_done);
        if (selectMenuItem == null)
            return;
        boolean visible;
        // Done shows only with a selection in multiple mode. With 3 selected and single false it
        // is visible; with 3 selected and single true it is hidden, because single mode sends at
        // once.
        if (selectedCount <= 0 || (Boolean) this.getProperty(IS_SINGLE_SELECTION_KEY))
            visible = false;
        else
            visible = true;
        selectMenuItem.setVisible(visible);
    }
    // endregion Methods

    // region Overrides
    @Override
    public final boolean canHandleBack() {
        // Back is always claimed here; onBackPressed forwards it as BACK_PRESSED.
        return true;
    }

    @Override
    public final MediaSetMediaGridViewModel createViewModel() {
        // The view-model lives in the activity's store under viewModelKey. It therefore outlives
        // this fragment's view and is shared with any caller that asks the activity for the same
        // key.
        FragmentActivity owner = this.requireActivity();
        ViewModelStore store = owner.getViewModelStore();
        Factory factory = owner.getDefaultViewModelProviderFactory();
        CreationExtras extras = owner.getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);

        String key = this.viewModelKey;
        return (MediaSetMediaGridViewModel) provider.get(key, Reflection.getOrCreateKotlinClass(MediaSelectionViewModel.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The flag is restored before super.onCreate runs, so any read of it during the superclass
        // setup already sees the saved value.
        if (savedInstanceState != null) {
            boolean isSingle = savedInstanceState.getBoolean("is_single_selection", false);
            this.setProperty(IS_SINGLE_SELECTION_KEY, isSingle);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_select_media, container, false);
    }

    @Override
    public final void onDestroyView() {
        this.toolbar = null;
        super.onDestroyView();
    }

    @Override
    public final void onMediaListChanged() {
    }

    @Override
    public final void onSelectionCountChanged(int selectionCount) {
        // The menu is updated first. Then, in single mode, any selection is sent immediately.
        super.onSelectionCountChanged(selectionCount);
        this.updateToolbarMenu();
        if ((Boolean) this.getProperty(IS_SINGLE_SELECTION_KEY) && selectionCount > 0)
            this.sendMediaSelection();
    }

    @Override
    public final boolean bindThumbnail(MediaInfo2 mediaInfo, Drawable drawable) {
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key that onCreate reads.
        savedInstanceState.putBoolean("is_single_selection",
                (Boolean) this.getProperty(IS_SINGLE_SELECTION_KEY));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selection mode is entered from the current property value before the toolbar is wired.
        this.getViewModel().enterSelectionMode((Boolean) this.getProperty(IS_SINGLE_SELECTION_KEY)
                ? SelectionMode.SINGLE
                : SelectionMode.MULTIPLE
        );
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(new SelectionClickListener(this, 0));
        // The field is assigned even when no toolbar is found, which makes updateToolbarMenu
        // return early.
        this.toolbar = toolbar;
        this.updateToolbarMenu();
    }

    @Override
    public final boolean onBackPressed() {
        return this.onBackPressed(BackPressEvent.BACK_PRESSED);
    }

    @Override
    public final FilmstripFragment getFilmstripFragment() {
        // No filmstrip is attached to this screen.
        return null;
    }
    // endregion Overrides
}
