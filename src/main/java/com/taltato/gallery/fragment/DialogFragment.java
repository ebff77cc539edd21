package com.taltato.gallery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import app.protobuf.Preconditions;
import app.task.Condition;
import app.task.HandlerProvider;
import app.task.ThreadLocalHolder;

/**
 * Base class for dialog fragments.
 */
public abstract class DialogFragment extends androidx.fragment.app.DialogFragment
    implements HandlerProvider, Condition {
    /**
     * The main-thread handler is captured at construction. test() reports whether the caller is on
     * its looper.
     */
    public final Handler mainHandler;
    public boolean dismissRequested;
    public boolean stateSaved;

    public DialogFragment() {
        ThreadLocal threadLocal = ThreadLocalHolder.local;
        mainHandler = Preconditions.mainHandler();
    }

    public final void dismissSilently() {
        this.dismissRequested = true;
        // dismissRequested is set before dismissing, so the flag is visible during dismissal.
        this.dismissAllowingStateLoss();
    }

    /**
     * Attach hook with the hosting activity; the progress dialogs set their titles here.
     */
    public void onAttach(androidx.fragment.app.FragmentActivity activity) {
        super.onAttach((android.content.Context) activity);
    }

    @Override
    public void onAttach(android.content.Context context) {
        if (context instanceof androidx.fragment.app.FragmentActivity) {
            onAttach((androidx.fragment.app.FragmentActivity) context);
        } else {
            super.onAttach(context);
        }
    }

    /** The context the dialog is attached to, or null once it is detached. */
    public final android.content.Context getContextOrNull() {
        return getContext();
    }

    @Override
    public final Handler getHandler() {
        return this.mainHandler;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming clears stateSaved, so later dismissals invoke callbacks again.
        this.stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.stateSaved = true;
    }

    @Override
    public final boolean test() {
        return this.mainHandler.getLooper().isCurrentThread();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Preconditions.checkNotNull(dialogInterface, "dialog");
        super.onDismiss(dialogInterface);
        // Subclasses get the dismiss along with whether the state was already saved.
        this.onDialogDismissed(dialogInterface, this.stateSaved);
    }

    public void onDialogDismissed(DialogInterface dialogInterface, boolean afterStateSaved) {
    }
}
