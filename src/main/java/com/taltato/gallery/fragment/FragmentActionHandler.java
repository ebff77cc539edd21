/*
 * Adapts one callback shape (view model, property key, old value, new value) to five fragment
 * reactions, chosen by the index given when the handler is built. Each case casts the view model,
 * key and values to the types its property carries and null-checks them. It then casts the host to
 * the matching fragment subclass and calls into it, so a host of the wrong subclass throws
 * ClassCastException. Every case returns Unit, so the result carries no information.
 */
package com.taltato.gallery.fragment;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function4;

import androidx.fragment.app.FragmentManager;

import kotlin.Unit;

import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

// Property-change callback that forwards to the host fragment's handler selected by index.
public final class FragmentActionHandler implements Function4 {
    /**
     * Chooses the reaction in invoke(). Values 0 to 3 have their own case, and any other value
     * falls to the selection-cleared default.
     */
    public final int index;
    /**
     * Fragment the reactions act on; it must be the subclass that the chosen index expects.
     */
    public final MediaFragment host;

    public FragmentActionHandler(MediaFragment mediaFragment, int i) {
        this.index = i;
        this.host = mediaFragment;
    }

    @Override
    public final Object invoke(Object viewModel, Object property, Object oldValue, Object newValue) {
        Unit unit = Unit.INSTANCE;
        MediaFragment mediaFragment = this.host;
        switch (this.index) {
            case 0:
                FaceGroupMediaSetGridViewModel faceGroupMediaSetGridViewModel = (FaceGroupMediaSetGridViewModel) viewModel;
                PropertyKey propertyKey = (PropertyKey) property;
                ((Boolean) oldValue).getClass();
                boolean booleanValue = ((Boolean) newValue).booleanValue();
                Preconditions.checkNotNull(propertyKey, "<unused var>");
                FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment = (FaceGroupMediaSetGridFragment) mediaFragment;
                // True shows a new merging progress dialog and stores it in the fragment so that a
                // later false can dismiss it. With no activity attached, nothing is shown.
                if (booleanValue) {
                    FragmentActivity activity = faceGroupMediaSetGridFragment.getActivity();
                    if (activity != null) {
                        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                        if (supportFragmentManager != null) {
                            FaceGroupsMergingProgressDialogFragment faceGroupsMergingProgressDialogFragment = new FaceGroupsMergingProgressDialogFragment();
                            faceGroupMediaSetGridFragment.mergingProgressDialog = faceGroupsMergingProgressDialogFragment;
                            faceGroupsMergingProgressDialogFragment.show(supportFragmentManager, "face_groups_merging_progress_fragment_tag");
                        }
                    }
                } else {
                    // False dismisses any dialog shown earlier and always clears the reference, so
                    // a repeated false does nothing further.
                    DialogFragment dialogFragment = faceGroupMediaSetGridFragment.mergingProgressDialog;
                    if (dialogFragment != null) {
                        dialogFragment.dismissSilently();
                    }
                    faceGroupMediaSetGridFragment.mergingProgressDialog = null;
                }
                return unit;
            case 1:
                MediaViewModel mediaViewModel = (MediaViewModel) viewModel;
                PropertyKey propertyKey2 = (PropertyKey) property;
                ((Boolean) oldValue).getClass();
                ((Boolean) newValue).getClass();
                Preconditions.checkNotNull(propertyKey2, "<unused var>");
                ((GroupedMediaFilmstripFragment) mediaFragment).refreshFilmstrip();
                return unit;
            case 2:
                MediaSetFilmstripViewModel mediaSetFilmstripViewModel = (MediaSetFilmstripViewModel) viewModel;
                PropertyKey propertyKey3 = (PropertyKey) property;
                ((Boolean) oldValue).getClass();
                boolean booleanValue2 = ((Boolean) newValue).booleanValue();
                Preconditions.checkNotNull(propertyKey3, "<unused var>");
                // The new flag enables or disables the remove-from-face-group item. The step is
                // skipped while the item is null.
                MenuItem menuItem = ((MediaSetFilmstripFragment) mediaFragment).removeFromFaceGroupItem;
                if (menuItem != null) {
                    menuItem.setEnabled(booleanValue2);
                }
                return unit;
            case 3:
                SelectableMediaListViewModel selectableMediaListViewModel = (SelectableMediaListViewModel) viewModel;
                PropertyKey propertyKey4 = (PropertyKey) property;
                ((Integer) oldValue).getClass();
                int intValue = ((Integer) newValue).intValue();
                Preconditions.checkNotNull(propertyKey4, "<unused var>");
                ((SelectableMediaListFragment) mediaFragment).onSelectionCountChanged(intValue);
                return unit;
            default:
                SelectableMediaSetListViewModel selectableMediaSetListViewModel = (SelectableMediaSetListViewModel) viewModel;
                PropertyKey propertyKey5 = (PropertyKey) property;
                ((Integer) oldValue).getClass();
                ((Integer) newValue).getClass();
                Preconditions.checkNotNull(propertyKey5, "<unused var>");
                ((SelectableMediaSetListFragment) mediaFragment).onSelectionCleared();
                return unit;
        }
    }
}
