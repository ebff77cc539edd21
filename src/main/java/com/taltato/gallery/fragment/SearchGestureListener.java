/*
 * Tracks horizontal positions in window coordinates between the two gesture callbacks. onDown
 * stores the search view's left edge and the touch x; the touch x is the event x plus the anchor
 * view's window offset. onSingleTapUp then compares the two values, so it depends on an earlier
 * onDown. Both methods write into the fragment's shared locationBuffer.
 */
package com.taltato.gallery.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.protobuf.Preconditions;
import app.util.MathUtil;

/**
 * Gesture listener that focuses the search text view on taps at or right of its left edge.
 */
public final class SearchGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Event x values are taken relative to this view, which turns them into window coordinates.
     */
    public final View anchorView;
    public final MediaSearchFragment fragment;
    /**
     * Window x of the last down event, rounded to an int.
     */
    public int touchX;
    /**
     * Window x of the search view's left edge at the time of the last down event.
     */
    public int viewLeft;

    public SearchGestureListener(MediaSearchFragment fragment, View view) {
        this.fragment = fragment;
        this.anchorView = view;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        Preconditions.checkNotNull(motionEvent, "e");

        // Without a search view the gesture is not claimed and no positions are recorded.
        View view = this.fragment.searchTextView;
        if (view == null) {
            return false;
        }
        // The buffer is filled with the search view's location first, and index 0 is read before
        // the buffer is reused for the anchor.
        view.getLocationInWindow(this.fragment.locationBuffer);
        this.viewLeft = this.fragment.locationBuffer[0];

        View view2 = this.anchorView;
        MediaSearchFragment fragment = this.fragment;
        view2.getLocationInWindow(fragment.locationBuffer);
        // Example: the anchor is at window x 40 and getX is 100.0, so touchX is 140. If the search
        // view starts at 120, then 140 >= 120 and a later tap counts.
        this.touchX = MathUtil.round(motionEvent.getX() + fragment.locationBuffer[0]);
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        Preconditions.checkNotNull(motionEvent, "e");

        View view = this.fragment.searchTextView;
        if (view == null) {
            return false;
        }
        // The search view must be visible (visibility 0) and the tap must be at or to the right of
        // its left edge.
        if (view.getVisibility() == 0 && this.touchX >= this.viewLeft) {
            // An already focused view posts fragment.clearTimer with a delay of 100 instead of
            // requesting focus again.
            if (view.hasFocus()) {
                fragment.clearTimer.postIfAbsent(100L);
            } else {
                view.requestFocus();
            }
            return true;
        }
        // Taps to the left of the search view, or on a hidden one, are not consumed.
        return false;
    }
}
