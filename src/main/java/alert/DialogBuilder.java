/*
 * Builds a dialog in two phases: the setters write fields of the public DialogParams and return
 * the builder for chaining, and create copies every field that was set onto a new AppAlertDialog.
 * Text resource ids are resolved when a setter runs, on the params context.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Builds an AppAlertDialog from DialogParams, on the Material dialog theme of the context. The
 * params can be filled in directly or through the setters.
 */
public final class DialogBuilder {
    public final DialogParams params;

    /**
     * Both the dialog and any inflated custom view are made on this themed context, not the
     * caller's.
     */
    public DialogBuilder(Context context) {
        // MaterialAlertDialogBuilder's context carries the Material dialog theme overlay.
        this.params = new DialogParams(new MaterialAlertDialogBuilder(context).getContext());
    }

    public final DialogBuilder setTitle(int titleId) {
        params.title = params.context.getText(titleId);
        return this;
    }

    public final DialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public final DialogBuilder setView(int layoutResId) {
        // create prefers a set view over a layout id, so the view is cleared here; otherwise an
        // earlier view would keep winning.
        params.view = null;
        params.viewLayoutResId = layoutResId;
        return this;
    }

    public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        params.negativeButtonText = params.context.getText(textId);
        params.negativeButtonListener = listener;
        return this;
    }

    /**
     * Only fields that are set are applied. Each call returns a new dialog, and each one inflates
     * its own copy of a layout.
     */
    public final AppAlertDialog create() {
        DialogParams params = this.params;
        AppAlertDialog dialog = new AppAlertDialog(params.context);
        if (params.title != null) {
            dialog.setTitle(params.title);
        }
        if (params.message != null) {
            // This goes through AppAlertDialog.setMessage, so the controller holds the message
            // that onCreate lays out.
            dialog.setMessage(params.message);
        }
        if (params.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);
        }
        if (params.neutralButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, params.neutralButtonText, params.neutralButtonListener);
        }
        if (params.view != null) {
            dialog.setView(params.view);
        } else if (params.viewLayoutResId != 0) {
            // With no parent given, the layout root's own layout params are dropped.
            dialog.setView(LayoutInflater.from(params.context).inflate(params.viewLayoutResId, null));
        }
        // This is always applied; DialogParams starts it at true.
        dialog.setCancelable(params.cancelable);
        return dialog;
    }
}
