/*
 * Builds an alert dialog with a negative button, a positive button and an optional neutral button.
 * Their texts come from resource IDs, and a 0 ID means the platform cancel or OK text; the neutral
 * button has no default. onBuildDialog gives each button a ConfirmationDialogClickListener with
 * its own kind from 0 to 4. When the dialog is dismissed, the result flags go to the callbacks,
 * but only if instance state has not been saved. Text IDs survive recreation through the Bundle,
 * and the callbacks are cleared on destroy.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import alert.DialogParams;
import alert.AppAlertDialog;
import alert.DialogBuilder;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Base class of dialogs with a confirm and a cancel button.
 */
public abstract class ConfirmationDialogFragment extends AlertDialogFragment {
    /**
     * Final and set to true in the constructor, so isCancelable always returns true.
     */
    public final boolean cancelable;

    /**
     * Callback invoked when the dialog was dismissed.
     */
    public Function4 confirmCallback;

    /**
     * Callback invoked when the dialog was dismissed.
     */
    public Function2 dismissCallback;

    /**
     * Text ID for confirm button.
     */
    public int confirmTextId;

    /**
     * Text ID for cancel button.
     */
    public int cancelTextId;

    /**
     * Text ID for neutral button.
     */
    public int neutralTextId;

    /**
     * Sent to both callbacks on dismissal.
     */
    public boolean confirmedResult;
    public boolean optionChecked;
    public boolean extraOptionChecked;

    public ConfirmationDialogFragment() {
        cancelable = true;
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog, boolean afterStateSaved) {
        // When the dismissal happens after onSaveInstanceState, both callbacks are skipped, so
        // results are not delivered after state is saved.
        if (!afterStateSaved) {
            Function4 quadFunction = this.confirmCallback;
            if (quadFunction != null) {
                // Arguments in order: this fragment, then the confirmed, negative and neutral
                // flags. confirmCallback always runs before dismissCallback.
                quadFunction.invoke(this, this.confirmedResult, this.negativeResult, this.neutralResult);
            }
            Function2 function2 = this.dismissCallback;
            if (function2 != null) {
                function2.invoke(this, this.confirmedResult);
            }
        }
    }

    @Override
    public final boolean isCancelable() {
        return this.cancelable;
    }

    @Override
    public void onBuildDialog(DialogBuilder dialog) {
        super.onBuildDialog(dialog);
        int cancelText = this.cancelTextId;
        DialogParams params = dialog.params;
        // Listener kind 0 is used for a custom cancel text and kind 1 for the default platform
        // cancel text.
        if (cancelText != 0) {
            ConfirmationDialogClickListener listener = new ConfirmationDialogClickListener(this, 0);
            params.negativeButtonText = params.context.getText(cancelText);
            params.negativeButtonListener = listener;
        } else {
            ConfirmationDialogClickListener listener = new ConfirmationDialogClickListener(this, 1);
            params.negativeButtonText = params.context.getText(android.R.string.cancel);
            params.negativeButtonListener = listener;
        }

        // Listener kind 2 is used for a custom confirm text and kind 3 for the default platform OK
        // text.
        int confirmText = this.confirmTextId;
        if (confirmText != 0) {
            ConfirmationDialogClickListener listener = new ConfirmationDialogClickListener(this, 2);
            params.positiveButtonText = params.context.getText(confirmText);
            params.positiveButtonListener = listener;
        } else {
            ConfirmationDialogClickListener listener = new ConfirmationDialogClickListener(this, 3);
            params.positiveButtonText = params.context.getText(android.R.string.ok);
            params.positiveButtonListener = listener;
        }

        // The neutral button is added only when an ID is set; there is no default for it.
        int neutralText = this.neutralTextId;
        if (neutralText != 0) {
            ConfirmationDialogClickListener listener = new ConfirmationDialogClickListener(this, 4);
            params.neutralButtonText = params.context.getText(neutralText);
            params.neutralButtonListener = listener;
        }

    }

    /**
     * Set when the dialog was closed by its cancel button.
     */
    public boolean negativeResult;

    /**
     * Set when the dialog was closed by its neutral button.
     */
    public boolean neutralResult;

    /**
     * Closes the dialog after a button click; the dismiss callbacks then report the result.
     */
    public final void closeDialog() {
        // If state was already saved, DialogFragment.onDismiss passes stateSaved as true and
        // onDialogDismissed skips the callbacks.
        dismissAllowingStateLoss();
    }

    /**
     * Returns true here; the method is not final, so a subclass can override it.
     */
    public boolean hasConfirmButton() {
        return true;
    }

    /**
     * The field is always updated. The live positive button (android.R.id.button1) changes only
     * while an AppAlertDialog is showing; otherwise the new text takes effect at the next build.
     */
    public final void setConfirmTextId(int textId) {
        this.confirmTextId = textId;
        // A non-zero ID sets that text on the button.
        if (textId != 0) {
            Dialog dialog = getDialog();
            Button button = null;
            AppAlertDialog alertDialog = dialog instanceof AppAlertDialog ? (AppAlertDialog) dialog : null;
            if (alertDialog != null) {
                button = (Button) alertDialog.findViewById(android.R.id.button1);
            }
            if (button != null) {
                button.setText(textId);
                return;
            }
            return;
        }
        // With 0, the live button text is set to null instead of the OK text that onBuildDialog
        // would use.
        Dialog dialog2 = getDialog();
        Button button2 = null;
        AppAlertDialog alertDialog2 = dialog2 instanceof AppAlertDialog ? (AppAlertDialog) dialog2 : null;
        if (alertDialog2 != null) {
            button2 = (Button) alertDialog2.findViewById(android.R.id.button1);
        }
        if (button2 != null) {
            button2.setText(null);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing key reads back as 0, which means the default text. This matches onSaveInstanceState writing
        // only non-zero IDs.
        if (bundle != null) {
            this.cancelTextId = bundle.getInt("cancel_text_id");
            this.confirmTextId = bundle.getInt("confirm_text_id");
            this.neutralTextId = bundle.getInt("neutral_text_id");
        }
    }

    @Override
    public final void onDestroy() {
        // Callbacks are dropped on destroy so they are never invoked on a recreated instance.
        this.confirmCallback = null;
        this.dismissCallback = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only non-zero IDs are written, which matches onCreate reading a missing key as 0.
        super.onSaveInstanceState(bundle);
        int cancelText = this.cancelTextId;
        if (cancelText != 0) {
            bundle.putInt("cancel_text_id", cancelText);
        }
        int confirmText = this.confirmTextId;
        if (confirmText != 0) {
            bundle.putInt("confirm_text_id", confirmText);
        }
        int neutralText = this.neutralTextId;
        if (neutralText != 0) {
            bundle.putInt("neutral_text_id", neutralText);
        }
    }
}
