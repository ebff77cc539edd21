/*
 * A property-change callback that forwards media set operation counts from a view model to the
 * progress dialog showing them. The type selects the counter and the dialog: 0 sends the completed
 * count to the deletion dialog, 1 the completed count to the renaming dialog, 2 the total to the
 * deletion dialog, and any other value the total to the renaming dialog. The dialog is read from
 * the fragment's holder on every call. Counts that arrive before a dialog is stored there are
 * therefore dropped, which is why the dialog seeds itself from the view model when shown.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaSetViewModel;
import app.property.ChainedPropertyRef;
import app.property.PropertyKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;

public final class MediaSetListProgressUpdater implements Function4 {

    public final int type;
    public final MediaSetListFragment fragment;

    public MediaSetListProgressUpdater(MediaSetListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object viewModel, Object property, Object oldValue, Object rawNewValue) {
        Unit unit = Unit.INSTANCE;
        MediaSetFragment fragment = this.fragment;
        int type = this.type;

        MediaSetViewModel viewModelRef = (MediaSetViewModel) viewModel;
        PropertyKey keyRef = (PropertyKey) property;
        ((Integer) oldValue).getClass();
        Integer actualValue = (Integer) rawNewValue;

        switch (type) {
            case 0: {
                int progress = actualValue;
                ChainedPropertyRef refRef = MediaSetFragment.mediaSetIdProperty;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                // The holder's value must be a MediaOperationProgressDialogFragment or the cast
                // fails; ShowMediaSetProgressRunnable stores the dialog it shows there.
                MediaOperationProgressDialogFragment dialog =
                        (MediaOperationProgressDialogFragment) fragment.deletionProgressFragment.value;
                if (dialog != null) {
                    // The new value is passed through as is, so a change from 3 to 4 deleted sets
                    // calls setCompletedCount(4).
                    dialog.setCompletedCount(progress);
                }
                return unit;
            }
            case 1: {
                int progress = actualValue;
                ChainedPropertyRef refRef = MediaSetFragment.mediaSetIdProperty;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                MediaOperationProgressDialogFragment dialog =
                        (MediaOperationProgressDialogFragment) fragment.renamingProgressFragment.value;
                if (dialog != null) {
                    dialog.setCompletedCount(progress);
                }
                return unit;
            }
            case 2: {
                int total = actualValue;
                ChainedPropertyRef refRef = MediaSetFragment.mediaSetIdProperty;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                MediaOperationProgressDialogFragment dialog =
                        (MediaOperationProgressDialogFragment) fragment.deletionProgressFragment.value;
                if (dialog != null) {
                    // The total is forwarded without any range check, so a total of 0 reaches the
                    // dialog unchanged.
                    dialog.setTotalCount(total);
                }
                return unit;
            }
            default: {
                int total = actualValue;
                ChainedPropertyRef refRef = MediaSetFragment.mediaSetIdProperty;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                MediaOperationProgressDialogFragment dialog =
                        (MediaOperationProgressDialogFragment) fragment.renamingProgressFragment.value;
                if (dialog != null) {
                    dialog.setTotalCount(total);
                }
                return unit;
            }
        }
    }

}
