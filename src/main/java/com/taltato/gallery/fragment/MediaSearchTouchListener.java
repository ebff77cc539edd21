/*
 * Passes every touch on the view it is attached to first to the search fragment's keywords scroll
 * view, when that view exists, and then to a gesture detector. It always reports the event as
 * consumed, so the view keeps receiving the rest of the gesture.
 */
package com.taltato.gallery.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class MediaSearchTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final MediaSearchFragment fragment;

    public MediaSearchTouchListener(MediaSearchFragment mediaSearchFragment, GestureDetector gestureDetector) {
        this.fragment = mediaSearchFragment;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View keywordsScrollView = this.fragment.keywordsScrollView;
        if (keywordsScrollView != null) {
            keywordsScrollView.dispatchTouchEvent(motionEvent);
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
