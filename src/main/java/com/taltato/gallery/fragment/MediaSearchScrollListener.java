/*
 * Scroll listener that schedules the search fragment's scrollStateTask whenever the horizontal
 * scroll position changes.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import app.collection.TaskUtils;

public final class MediaSearchScrollListener implements View.OnScrollChangeListener {

    public final MediaSearchFragment fragment;

    public MediaSearchScrollListener(MediaSearchFragment mediaSearchFragment) {
        this.fragment = mediaSearchFragment;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A vertical-only scroll leaves scrollX equal to oldScrollX and so schedules nothing.
        if (scrollX != oldScrollX) {
            fragment.scrollStateTask.schedule();
        }
    }
}
