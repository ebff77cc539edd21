/*
 * Base dialog fragment that shows a progress bar, a message and an optional title, with its state
 * held in plain fields. Each setter updates its field and, when the message view or progress bar
 * has already been assigned, the live widget too. onSaveInstanceState writes the fields, and
 * onCreate reads them back through the same setters. onCreateDialog builds a non-cancelable alert
 * dialog whose only way out is a cancel button, added only when cancellable is true.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ProgressDialogFragment extends DialogFragment {
    public int titleResId;
    public boolean cancellable;
    public boolean indeterminate;
    /**
     * Upper bound for progress; the setter keeps it from going negative.
     */
    public int maxProgress = 100;
    public CharSequence message;
    public int progress;
    
    public TextView messageView;
    public ProgressBar progressBar;
    
    /**
     * Held until onDestroy, which clears it.
     */
    public Function1 cancelListener;

    /** The listener told when the user cancels; {@link #cancelListener} under the callers' name. */
    public final Function1 getCancellationListener() {
        return cancelListener;
    }

    public final void setCancellationListener(Function1 cancellationListener) {
        this.cancelListener = cancellationListener;
    }
    
    public final void setCancellable(boolean cancellable) {
        // Only allowed before the dialog exists, because the cancel button is added once in
        // onCreateDialog. Setting the current value again always returns quietly; a real change
        // after the dialog exists throws IllegalStateException.
        if (this.cancellable == cancellable) {
            return;
        } else if (getDialog() != null) {
            throw new IllegalStateException("Cannot set isCancellable after creating dialog.");
        } else {
            this.cancellable = cancellable;
        }
    }
    
    public final void setIndeterminate(boolean indeterminate) {
        if (this.indeterminate == indeterminate) {
            return;
        } else {
            this.indeterminate = indeterminate;
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setIndeterminate(indeterminate);
            }
        }
    }
    
    public final void setMaxProgress(int maxProgress) {
        if (this.maxProgress == maxProgress) {
            return;
        } else if (maxProgress < 0) {
            throw new IllegalArgumentException();
        } else {
            this.maxProgress = maxProgress;
            if (progress > maxProgress) {
                setProgress(maxProgress);
            }
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setMax(maxProgress);
            }
        }
    }
    
    public final void setMessage(CharSequence message) {
        if (Intrinsics.areEqual(this.message, message)) {
            return;
        } else {
            this.message = message;
            TextView messageView = this.messageView;
            if (messageView != null) {
                messageView.setText(message);
                // A null or empty message hides the view rather than leaving a blank line.
                messageView.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
    
    public final void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        } else if (progress < 0) {
            throw new IllegalArgumentException();
        } else {
            // Values above the maximum are clamped: with a maximum of 100, setProgress(150) stores
            // 100. The early return compares against the requested value, so calling
            // setProgress(150) again runs the clamp again instead of returning.
            this.progress = Math.min(maxProgress, progress);
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setProgress(this.progress);
            }
        }
    }
    
    public final void setTitleId(int titleId) {
        AlertDialog alertDialog;
        this.titleResId = titleId;
        // A zero id clears the title on a live AlertDialog. With any other dialog type, or no
        // dialog, the id is only recorded for onCreateDialog.
        if (titleId != 0) {
            Dialog currentDialog = getDialog();
            if (currentDialog instanceof AlertDialog) {
                alertDialog = (AlertDialog) currentDialog;
            } else {
                alertDialog = null;
            }
            if (alertDialog != null) {
                alertDialog.setTitle(titleId);
            }
        } else {
            Dialog currentDialog = getDialog();
            if (currentDialog instanceof AlertDialog) {
                alertDialog = (AlertDialog) currentDialog;
            } else {
                alertDialog = null;
            }
            if (alertDialog != null) {
                alertDialog.setTitle(null);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // This runs before any dialog exists, so setCancellable cannot throw here. The maximum
            // is restored before progress, so progress is clamped against the saved maximum.
            setCancellable(savedState.getBoolean("is_cancellable", false));
            setIndeterminate(savedState.getBoolean("is_indeterminate", false));
            setMaxProgress(savedState.getInt("max_progress", maxProgress));
            setMessage(savedState.getCharSequence("message"));
            setProgress(savedState.getInt("progress", progress));
            // Assigned directly rather than through setTitleId, since there is no dialog yet to
            // update.
            titleResId = savedState.getInt("title_id");
        }
    }
    
    @Override
    public final void onDestroy() {
        cancelListener = null;
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("is_cancellable", cancellable);
        bundle.putBoolean("is_indeterminate", indeterminate);
        bundle.putInt("max_progress", maxProgress);
        bundle.putCharSequence("message", message);
        bundle.putInt("progress", progress);
        bundle.putInt("title_id", titleResId);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        // Both the builder and the fragment are made non-cancelable, and touches outside are
        // ignored. As a result, back presses and outside taps do not close the dialog.
        builder.setCancelable(false);
        builder.setView(2131558564);
        setCancelable(false);
        if (cancellable) {
            builder.setNegativeButton(android.R.string.cancel, new DialogButtonClickListener(this, 1));
        }
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new ProgressDialogShowListener(this, alertDialog));
        return alertDialog;
    }
}
