/*
 * Touch listener that reports each event as handled, so the view it is set on never passes touches
 * on to its own handling.
 */
package com.taltato.gallery.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class EmptyTouchListener implements android.view.View.OnTouchListener {
    public final int kind;

    public EmptyTouchListener(int kind) {
        this.kind = kind;
    }

    // Consumes every touch event.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
