/*
 * Once the AlertDialog is shown, it looks up the dialog's message text view and progress bar. It
 * applies the fragment's stored message, max, progress and indeterminate state to them. It then
 * stores both views back on the fragment for later updates.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltato.gallery.R;

import androidx.appcompat.app.AlertDialog;

public final class ProgressDialogShowListener implements DialogInterface.OnShowListener {
    public final ProgressDialogFragment fragment;
    public final AlertDialog dialog;

    public ProgressDialogShowListener(ProgressDialogFragment progressDialogFragment, AlertDialog appDialog) {
        this.fragment = progressDialogFragment;
        this.dialog = appDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Dialog dialog = this.dialog;
        // requireViewById throws instead of returning null if the layout lacks the id.
        TextView textView = (TextView) dialog.requireViewById(R.id.message_textView);
        ProgressDialogFragment progressDialogFragment = this.fragment;
        CharSequence charSequence = progressDialogFragment.message;
        // A null or empty message leaves the text view's visibility as the layout sets it; 0 is
        // View.VISIBLE.
        if (charSequence != null && charSequence.length() > 0) {
            textView.setText(progressDialogFragment.message);
            textView.setVisibility(0);
        }
        progressDialogFragment.messageView = textView;
        ProgressBar progressBar = (ProgressBar) dialog.requireViewById(R.id.progressBar);
        // Max is set before progress because ProgressBar clamps progress to the current maximum.
        progressBar.setMax(progressDialogFragment.maxProgress);
        progressBar.setProgress(progressDialogFragment.progress);
        progressBar.setIndeterminate(progressDialogFragment.indeterminate);
        progressDialogFragment.progressBar = progressBar;
    }
}
