/*
 * Base dialog fragment that keeps a title and a message, each as either literal text or a resource
 * id, and shows them in a dialog made by DialogBuilder. onCreateDialog has onBuildDialog copy the
 * pair into the builder's params before the dialog is created, then applies
 * isTouchOutsideCancelable and attaches a show listener holding this fragment. The setters clear
 * the other form of the same pair and, once the dialog exists, update it in place.
 * onSaveInstanceState and onCreate carry the four fields across recreation through a Bundle.
 */
package com.taltato.gallery.fragment;

import alert.AppAlertDialog;
import alert.DialogController;
import alert.DialogParams;
import alert.DialogBuilder;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public abstract class AlertDialogFragment extends DialogFragment {
    /**
     * Each text field pairs with the resource-id field below it; id 0 means no resource, and the
     * setters leave at most one of each pair set.
     */
    public CharSequence messageText;
    public int messageResId;
    public CharSequence titleText;
    public int titleResId;

    /**
     * Read once in onCreateDialog; subclasses return true to let a touch outside the window cancel
     * the dialog.
     */
    public boolean isTouchOutsideCancelable() {
        return false;
    }

    public void onDialogShown(AppAlertDialog alertDialog) {
        // findViewById returns null when the dialog has no message view, so alignment is set only
        // when one exists.
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);

        if (messageView != null) {
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    public void onBuildDialog(DialogBuilder builder) {
        DialogParams dialogParams = (DialogParams) builder.params;
        // The params are marked not cancelable here, whatever isTouchOutsideCancelable later sets
        // on the built dialog.
        dialogParams.cancelable = false;

        // A non-zero resource id wins over text: with titleResId and titleText both set, the
        // resource text is used; with neither, the params title is left as it was.
        int resourceId = titleResId;
        if (resourceId != 0) {
            dialogParams.title = dialogParams.context.getText(resourceId);
        } else {
            CharSequence text = titleText;
            if (text != null) {
                dialogParams.title = text;
            }
        }

        resourceId = messageResId;
        if (resourceId != 0) {
            dialogParams.message = dialogParams.context.getText(resourceId);
        } else {
            CharSequence text = messageText;
            if (text != null) {
                dialogParams.message = text;
            }
        }
    }

    public final void setMessageRes(int value) {
        this.messageText = null;
        this.messageResId = value;
        if (value != 0) {
            // Before the dialog exists only the fields change; onBuildDialog reads them when
            // the dialog is built.
            AppAlertDialog alertDialog = getDialog() instanceof AppAlertDialog ? (AppAlertDialog) getDialog() : null;
            if (alertDialog != null) {
                // Resolved with getString, which gives a String, while onBuildDialog uses getText,
                // which can keep styled text.
                String string = getString(value);
                DialogController controller = alertDialog.controller;
                // The controller's stored message and its view are both set so they agree; the
                // view is written only when the controller has one.
                controller.message = string;
                TextView messageView = controller.messageView;
                if (messageView != null) {
                    messageView.setText(string);
                }
            }
        } else {
            AppAlertDialog alertDialog = getDialog() instanceof AppAlertDialog ? (AppAlertDialog) getDialog() : null;
            if (alertDialog != null) {
                DialogController controller = alertDialog.controller;
                controller.message = null;
                TextView messageView = controller.messageView;
                if (messageView != null) {
                    messageView.setText(null);
                }
            }
        }
    }

    public final void setMessage(CharSequence charSequence) {
        // Zeroing the id makes onBuildDialog and onSaveInstanceState use this text; a null
        // argument clears the live dialog's message.
        this.messageResId = 0;
        this.messageText = charSequence;
        AppAlertDialog alertDialog = getDialog() instanceof AppAlertDialog ? (AppAlertDialog) getDialog() : null;

        if (alertDialog != null) {
            DialogController controller = alertDialog.controller;
            controller.message = charSequence;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setText(charSequence);
            }
        }
        return;
    }

    /** The title by resource id, under the name the dialogs call. */
    public final void setTitleId(int value) {
        setTitleRes(value);
    }

    /** The message by resource id, under the name the dialogs call. */
    public final void setMessageId(int value) {
        setMessageRes(value);
    }

    public final void setTitleRes(int value) {
        this.titleText = null;
        this.titleResId = value;
        if (value != 0) {
            AppAlertDialog alertDialog = getDialog() instanceof AppAlertDialog ? (AppAlertDialog) getDialog() : null;
            if (alertDialog != null) {
                // Dialog.setTitle(int) resolves the id itself; id 0 instead clears the title with
                // null text.
                alertDialog.setTitle(value);
            }
        } else {
            AppAlertDialog alertDialog = getDialog() instanceof AppAlertDialog ? (AppAlertDialog) getDialog() : null;
            if (alertDialog != null) {
                alertDialog.setTitle((CharSequence) null);
            }
        }
    }

    @Override
    public void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        // Keys absent from the bundle read as null or 0, so a pair saved as text comes back with
        // id 0, and the reverse.
        if (bundle != null) {
            this.messageText = bundle.getCharSequence("message");
            this.messageResId = bundle.getInt("message_id");
            this.titleText = bundle.getCharSequence("title");
            this.titleResId = bundle.getInt("title_id");
        }
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Text takes priority over the id here, and an empty pair writes no key at all, which
        // onCreate reads back as null and 0.
        CharSequence charSequence = this.messageText;

        if (charSequence != null) {
            bundle.putCharSequence("message", charSequence);
        } else {
            int resId = this.messageResId;
            if (resId != 0) {
                bundle.putInt("message_id", resId);
            }
        }

        CharSequence text = this.titleText;
        if (text != null) {
            bundle.putCharSequence("title", text);
        } else {
            int resId = this.titleResId;
            if (resId != 0) {
                bundle.putInt("title_id", resId);
            }
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle bundle) {
        DialogBuilder builder = new DialogBuilder(requireContext());
        // onBuildDialog runs before create, so whatever it and subclass overrides put into the
        // params is in place when the dialog is made.
        onBuildDialog(builder);
        Dialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(isTouchOutsideCancelable());
        alertDialog.setOnShowListener(new AlertDialogShowListener(this));
        return alertDialog;
    }
}
