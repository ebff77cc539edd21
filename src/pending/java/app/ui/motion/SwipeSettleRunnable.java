/*
 * Finishes a released swipe. It reposts itself on each animation frame while the behavior's drag
 * helper is still settling, then notifies the dismiss listener once if the swipe was a dismissal.
 */
package app.ui.motion;

import app.gallery.ui.ViewUtils;

import app.drag.DragHelper;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import dismiss.DismissListener;

import java.util.WeakHashMap;

public final class SwipeSettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public SwipeSettleRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        this.behavior = swipeDismissBehavior;
        this.view = view;
        this.dismiss = z;
    }

    @Override
    public final void run() {
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        DragHelper dragHelper = swipeDismissBehavior.viewDragHelper;
        View view = this.view;
        // A null drag helper counts as finished.
        if (dragHelper != null && dragHelper.isSettling()) {
            WeakHashMap weakHashMap = ViewUtils.viewTags;
            view.postOnAnimation(this);
            return;
        }
        if (this.dismiss) {
            // The listener is read when the run finishes, so one cleared in the meantime is
            // skipped.
            DismissListener listener = swipeDismissBehavior.listener;
            if (listener != null) {
                listener.onDismiss(view);
            }
        }
    }
}
