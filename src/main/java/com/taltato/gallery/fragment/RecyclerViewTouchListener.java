/*
 * An item touch listener that requests focus for its RecyclerView on every intercepted touch and
 * never intercepts, so gestures still reach the list and its children. Both kinds behave the same.
 */
package com.taltato.gallery.fragment;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

  public final int kind;

  public final RecyclerView recyclerView;

  @Override
  public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    switch(this.kind) {
      case 0: {
        // Because this returns false, RecyclerView never routes the gesture to this listener's
        // onTouchEvent.
        this.recyclerView.requestFocus();
        return false;
      }
      default: {
        this.recyclerView.requestFocus();
        return false;
      }
    }
  }

  @Override
  public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
    switch(this.kind) {
      case 0:
        return;
      default:
        return;
    }
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    // No touch state to reset.
  }

  public RecyclerViewTouchListener(RecyclerView recyclerView, int kind) {
    this.kind = kind;
    this.recyclerView = recyclerView;
  }
}
