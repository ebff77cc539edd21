package com.taltato.gallery.fragment;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.collection.TaskUtils;
import app.media2.MediaSet;
import app.protobuf.Preconditions;

import com.taltato.gallery.activity.EntryActivity;

/**
 * Opens the grid of a tapped media set that was still refreshing when it was tapped; the albums
 * grid posts it with a short delay and marks the set as pending meanwhile.
 */
public final class OpenMediaGridTask implements Runnable {
    public final MediaSetGridFragment fragment;
    public final FragmentActivity activity;
    public final boolean isAccessible;
    public final MediaSet mediaSet;

    public OpenMediaGridTask(MediaSetGridFragment fragment, FragmentActivity activity, boolean isAccessible, MediaSet mediaSet) {
        this.fragment = fragment;
        this.activity = activity;
        this.isAccessible = isAccessible;
        this.mediaSet = mediaSet;
    }

    @Override
    public final void run() {
        // The open was given up (the albums grid paused) or another set took its place.
        if (!Preconditions.areEqual(fragment.pendingMediaSetKey, mediaSet.getKey())) {
            return;
        }
        // The key is cleared before the checks below, so the set no longer counts as pending even
        // when the activity is gone or the open fails.
        fragment.pendingMediaSetKey = null;
        // The delayed task may run after the activity began finishing; then nothing opens.
        if (!(activity instanceof EntryActivity) || activity.isFinishing()) {
            return;
        }
        if (!((EntryActivity) activity).openMediaSetMediaGrid(false, mediaSet.getKey(), isAccessible)) {
            // A failed open is only logged, and the tap is not retried.
            Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.getLogTag()),
                    "onMediaSetClick, unable to open media grid for media set " + mediaSet.getKey());
        }
    }
}
