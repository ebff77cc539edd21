/*
 * Handles a click on the new-media-set dialog's button. When the fragment reports a confirm
 * button, the listener marks the fragment and dismisses the dialog; otherwise it shows a hint and
 * disables the button.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import alert.AppAlertDialog;

public final class NewMediaSetButtonListener implements View.OnClickListener {
    public final NewMediaSetDialogFragment dialogFragment;
    public final AppAlertDialog dialog;
    public final Button positiveButton;

    public NewMediaSetButtonListener(NewMediaSetDialogFragment newMediaSetDialogFragment, AppAlertDialog appAlertDialog, Button button) {
        this.dialogFragment = newMediaSetDialogFragment;
        this.dialog = appAlertDialog;
        this.positiveButton = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        NewMediaSetDialogFragment newMediaSetDialogFragment = this.dialogFragment;
        if (newMediaSetDialogFragment.hasConfirmButton()) {
            // flag is raised before dismiss(), so it is already set when dismissal starts.
            newMediaSetDialogFragment.flag = true;
            this.dialog.dismiss();
            return;
        }

        // The dialog stays open in this branch. The hint comes from a string resource and is null
        // when the fragment has no context.
        Context context = newMediaSetDialogFragment.getContext();
        newMediaSetDialogFragment.setHint(context != null ? context.getString(2131886487) : null);
        this.positiveButton.setEnabled(false);
    }
}
