/*
 * Turns a dialog button click into a result flag on the confirmation dialog fragment and then
 * closes the dialog. The kind fixed at construction decides which flag is set, not the button
 * index the dialog passes in, so each button needs its own listener instance.
 */
package com.taltato.gallery.fragment;

import android.content.DialogInterface;

public final class ConfirmationDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final ConfirmationDialogFragment fragment;

    public ConfirmationDialogClickListener(ConfirmationDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 and 1 both record a negative result, kinds 2 and 3 record confirmation, and
        // every other kind records a neutral result.
        switch (this.kind) {
            case 0: {
                ConfirmationDialogFragment fragment = this.fragment;
                fragment.negativeResult = true;
                fragment.closeDialog();
                return;
            }
            case 1: {
                ConfirmationDialogFragment fragment = this.fragment;
                fragment.negativeResult = true;
                fragment.closeDialog();
                return;
            }
            case 2:
                // Without a confirm button the click is dropped: no flag is set and closeDialog is
                // not called from here.
                if (this.fragment.hasConfirmButton()) {
                    ConfirmationDialogFragment fragment = this.fragment;
                    fragment.confirmedResult = true;
                    fragment.closeDialog();
                    return;
                }
                return;
            case 3:
                if (this.fragment.hasConfirmButton()) {
                    ConfirmationDialogFragment fragment = this.fragment;
                    fragment.confirmedResult = true;
                    fragment.closeDialog();
                    return;
                }
                return;
            default: {
                ConfirmationDialogFragment fragment = this.fragment;
                fragment.neutralResult = true;
                fragment.closeDialog();
                return;
            }
        }
    }
}
