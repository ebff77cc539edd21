/*
 * Runnable posted for a fragment, whose kind picks one of two deferred checks: kind 0 marks the
 * layout ready, and any other kind refreshes whether the back-press callback is enabled. Both read
 * the fragment's state when they run, not when they were posted.
 */
package com.taltato.gallery.fragment;

import app.entry.callbacks.PermissionBackListener;
import kotlin.jvm.functions.Function0;

public final class FragmentDeferredAction implements Runnable {
    public final Fragment fragment;

    public final int kind;

    public FragmentDeferredAction(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Fragment fragment = this.fragment;
                // The layout is flagged ready only while the fragment is not destroyed, still has
                // a view and is paused.
                if (!fragment.getDestroyed() && (fragment.getView() != null) && fragment.isPaused()) {
                    fragment.putPropertyValue(Fragment.layoutReadyProperty, true);
                }
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                Boolean visibility = (Boolean) fragment.getPropertyValue(Fragment.resumedProperty);
                // Both properties are unboxed, so they must hold non-null Booleans, and nothing
                // changes while the fragment is backing to the previous page.
                if (visibility && !((Boolean) fragment.getPropertyValue(Fragment.backingToPreviousPageProperty)).booleanValue()) {
                    PermissionBackListener onBackPressedCallback = fragment.backPressCallback;
                    if (onBackPressedCallback != null) {
                        // The callback is enabled again unless the fragment blocks back (a
                        // resumed fragment takes the back press); setEnabled notifies its listener.
                        onBackPressedCallback.setEnabled(!fragment.isBackBlocked());
                    }
                }
                return;
            }
        }
    }
}
