/*
 * Handles a button click in one of two dialog fragments, with the id given to the constructor
 * choosing which fragment type the stored reference is cast to and what the click does. Id 0
 * closes the host activity. Any other id asks the progress dialog's cancellation callback whether
 * to cancel and, if the callback accepts, disables the positive button.
 */
package com.taltato.gallery.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import kotlin.jvm.functions.Function1;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final DialogFragment fragment;
    public final int id;

    public DialogButtonClickListener(DialogFragment dialogFragment, int i) {
        this.id = i;
        this.fragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogFragment dialogFragment = this.fragment;
        // The fragment given to the constructor must match the id: 0 needs a
        // NonPreInstalledAppAlertDialogFragment and every other value a ProgressDialogFragment, or
        // the cast below throws ClassCastException.
        switch (this.id) {
            case 0: {
                Activity activity = ((NonPreInstalledAppAlertDialogFragment) dialogFragment).getActivity();
                // getActivity() returns null once the fragment is detached, and then the click
                // does nothing.
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
            default: {
                ProgressDialogFragment fragment = (ProgressDialogFragment) dialogFragment;
                Function1 lVar = fragment.cancelListener;
                if (lVar == null) {
                    String logTag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("ProgressDialogFragment"), "No cancellation listener");
                    break;
                } else {

                    // The callback receives the fragment, and its Boolean answer decides the
                    // outcome. After acceptance, disabling android.R.id.button1 (the dialog's
                    // positive button) stops that button from being tapped again.
                    boolean acceptCancel = (Boolean) lVar.invoke(fragment);
                    if (acceptCancel) {
                        String logTag2 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("ProgressDialogFragment"), "Cancellation requested");
                        Dialog dialog = dialogInterface instanceof Dialog ? (Dialog) dialogInterface : null;
                        if (dialog != null) {
                            View view = dialog.findViewById(android.R.id.button1);
                            if (view != null) {
                                view.setEnabled(false);
                            }
                        }
                    } else {
                        String logTag3 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("ProgressDialogFragment"), "Cancellation rejected");
                    }
                }
                break;
            }
        }
    }
}
