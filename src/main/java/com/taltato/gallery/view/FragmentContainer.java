/*
 * Wraps fragment content so all user input can be shut off at any moment. Key events are dropped
 * while input is disabled. Touch and generic motion are decided per gesture: the choice made at
 * ACTION_DOWN holds until that gesture ends. When input is turned off mid-gesture, the children
 * get a cancel, so they do not wait for an up event that will never arrive.
 */
package com.taltato.gallery.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.collection.TaskUtils;
import app.collection.LogConfig;

import app.gallery.ui.ViewUtils;

import app.protobuf.Preconditions;

public final class FragmentContainer extends FrameLayout {
    public boolean genericMotionActive;
    public boolean genericMotionBlocked;
    public boolean touchActive;
    public boolean touchBlocked;
    /**
     * Input is enabled by default.
     */
    public boolean userInputEnabled = true;

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
    }

    @Override // android.view.View
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        Preconditions.checkNotNullParameter(event, "e");
        int action = event.getAction();
        // Blocking is decided at ACTION_DOWN (0). Turning input back on mid-gesture therefore
        // takes effect only from the next down event.
        if (action == 0) {
            this.genericMotionActive = true;
            this.genericMotionBlocked = !this.userInputEnabled;
        }
        if (!this.genericMotionBlocked) {
            super.dispatchGenericMotionEvent(event);
        }
        // ACTION_UP (1) or ACTION_CANCEL (3) ends the tracked gesture.
        if (action == 1 || action == 3) {
            this.genericMotionActive = false;
        }
        // Always reports the event as handled, even when it is blocked, so it never falls through
        // to views behind this one.
        return true;
    }

    @Override // android.view.View
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Preconditions.checkNotNullParameter(event, "event");
        // When input is disabled, returning false leaves the key unhandled by this subtree.
        if (this.userInputEnabled) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override // android.view.ViewGroup
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        Preconditions.checkNotNullParameter(event, "event");
        if (this.userInputEnabled) {
            return super.dispatchKeyEventPreIme(event);
        }
        return false;
    }

    @Override // android.view.ViewGroup
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Preconditions.checkNotNullParameter(event, "event");
        if (this.userInputEnabled) {
            return super.dispatchKeyShortcutEvent(event);
        }
        return false;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchTouchEvent(MotionEvent event) {
        Preconditions.checkNotNullParameter(event, "e");
        int action = event.getAction();
        // Follows the same per-gesture rule as generic motion: blocked or not is fixed at
        // ACTION_DOWN.
        if (action == 0) {
            this.touchActive = true;
            this.touchBlocked = !this.userInputEnabled;
        }
        if (!this.touchBlocked) {
            super.dispatchTouchEvent(event);
        }
        if (action == 1 || action == 3) {
            this.touchActive = false;
        }
        // Consumes every touch, so blocked gestures do not reach siblings underneath.
        return true;
    }

    public final void setUserInputEnabled(boolean enable) {
        // Repeated calls with the same value do nothing.
        if (this.userInputEnabled != enable) {
            this.userInputEnabled = enable;
            // Only disabling does extra work, and only for a gesture that is still in progress.
            if (!enable) {
                if (this.genericMotionActive) {
                    String tag = LogConfig.TAG;
                    Log.w(TaskUtils.galleryTag("FragmentContainer"), "Cancel dispatching generic motion events");
                    this.genericMotionBlocked = true;
                    // Goes over the children from last to first. Each one receives its own freshly
                    // obtained event, which is recycled even if dispatch throws.
                    for (int i = getChildCount() - 1; -1 < i; i--) {
                        View childAt = getChildAt(i);
                        Preconditions.checkNotNullExpressionValue(childAt, "getChildAt(...)");
                        long now = SystemClock.uptimeMillis();
                        // ACTION_CANCEL for the children that got the gesture so far
                        MotionEvent it = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                        try {
                            childAt.dispatchGenericMotionEvent(it);
                        } finally {
                            it.recycle();
                        }
                    }
                }
                if (this.touchActive) {
                    String tag2 = LogConfig.TAG;
                    Log.w(TaskUtils.galleryTag("FragmentContainer"), "Cancel dispatching touch events");
                    // Blocks the rest of the current touch gesture before the cancel is sent to
                    // each child.
                    this.touchBlocked = true;
                    for (int i = getChildCount() - 1; -1 < i; i--) {
                        View childAt = getChildAt(i);
                        Preconditions.checkNotNullExpressionValue(childAt, "getChildAt(...)");
                        ViewUtils.cancelTouch(childAt);
                    }
                }
            }
        }
    }
}
