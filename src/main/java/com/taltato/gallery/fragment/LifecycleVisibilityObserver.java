/*
 * Mirrors the fragment's lifecycle events into its created, started and resumed properties so
 * other code can observe them. Each event is logged at info priority when verbose logging is on.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class LifecycleVisibilityObserver implements LifecycleEventObserver {
    public final Fragment fragment;

    public LifecycleVisibilityObserver(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        String tag = LogConfig.TAG;
        Fragment fragment = this.fragment;
        String logTag = fragment.getLogTag();
        boolean isVerboseEnabled = LogConfig.verbose;
        if (isVerboseEnabled) {
            Log.println(4, TaskUtils.galleryTag(logTag), "lifecycle state changed: " + event);
        }
        // Ordinals follow Lifecycle.Event: ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP.
        switch (event.ordinal()) {
            // ON_CREATE sets the created flag, and nothing in this observer clears it again.
            case 0:
                fragment.putPropertyValue(Fragment.createdProperty, true);
                break;
            case 1:
                fragment.putPropertyValue(Fragment.startedProperty, true);
                break;
            case 2:
                fragment.putPropertyValue(Fragment.resumedProperty, true);
                break;
            // ON_PAUSE and ON_STOP undo resume and start, so the flags track the current state.
            // ON_DESTROY and ON_ANY reach the default case and change nothing.
            case 3:
                fragment.putPropertyValue(Fragment.resumedProperty, false);
                break;
            case 4:
                fragment.putPropertyValue(Fragment.startedProperty, false);
                break;
            default:
                break;
        }
    }
}
