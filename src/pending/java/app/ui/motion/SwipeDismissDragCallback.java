/*
 * Drives a swipe-to-dismiss gesture for one behavior. Capturing a view records the pointer and the
 * view's starting left edge. Later moves are clamped horizontally by swipe and layout direction,
 * the vertical position stays fixed, and the view fades as it moves away. On release it decides
 * whether to dismiss, settles the view off-screen or back, and tells the dismiss listener either
 * at once or after settling, through SwipeSettleRunnable.
 */
package app.ui.motion;

import app.util.ModelMeta;

import app.drarevia.EmojiCompatState;

import app.gallery.ui.ViewUtils;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import dismiss.DismissListener;
import dismiss.DismissState;

import java.util.WeakHashMap;

public final class SwipeDismissDragCallback extends ModelMeta {
    /**
     * -1 means no pointer owns the drag, so tryCaptureView accepts any pointer.
     */
    public int activePointerId = -1;
    public int originalX;
    public final SwipeDismissBehavior behavior;

    public SwipeDismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        WeakHashMap weakHashMap = ViewUtils.viewTags;
        boolean isRtl = child.getLayoutDirection() == 1;
        int direction = this.behavior.swipeDirection;
        int minX;
        int maxX;
        if (direction == 0) {
            // Direction 0 allows travel only toward the end side: rightward in left-to-right
            // layout (layout direction 1 is right-to-left) and leftward otherwise. Direction 1
            // mirrors it, and other values allow a full width either way.
            minX = isRtl ? this.originalX - child.getWidth() : this.originalX;
            maxX = isRtl ? this.originalX : child.getWidth() + this.originalX;
        } else if (direction == 1) {
            minX = isRtl ? this.originalX : this.originalX - child.getWidth();
            maxX = isRtl ? child.getWidth() + this.originalX : this.originalX;
        } else {
            minX = this.originalX - child.getWidth();
            maxX = this.originalX + child.getWidth();
        }
        // For example, with originalX 0, width 300 and direction 0 in left-to-right layout, left
        // -50 clamps to 0 and left 400 clamps to 300.
        return Math.min(Math.max(minX, left), maxX);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        return child.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        this.originalX = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            SwipeDismissBehavior swipeDismissBehavior = this.behavior;
            // The flag is raised only for the duration of the parent call, so code reached during
            // it can tell that the request came from this callback.
            swipeDismissBehavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            swipeDismissBehavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        DismissListener listener = this.behavior.listener;
        if (listener == null) {
            return;
        }
        DismissState dismissState = listener.state;
        if (state == 0) {
            EmojiCompatState.getInstance().resume(dismissState.key);
        } else {
            if (state != 1 && state != 2) {
                return;
            }
            EmojiCompatState.getInstance().cancel(dismissState.key);
        }
    }

    @Override
    public final void onViewPositionChanged(View child, int left, int dx) {
        float width = child.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        float startAlphaDistance = width * swipeDismissBehavior.alphaStartSwipeDistance;
        float endAlphaDistance = child.getWidth() * swipeDismissBehavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - this.originalX);
        if (distance <= startAlphaDistance) {
            child.setAlpha(1.0f);
        } else if (distance >= endAlphaDistance) {
            child.setAlpha(0.0f);
        } else {
            // Linear fade: width 200 with fractions 0.1 and 0.6 gives distances 20 and 120, so a
            // distance of 70 yields alpha 0.5. Equal distances never reach this branch, so there
            // is no division by zero.
            child.setAlpha(Math.min(Math.max(0.0f, 1.0f - (distance - startAlphaDistance) / (endAlphaDistance - startAlphaDistance)), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View child, float xVelocity, float yVelocity) {
        int i;
        boolean dismiss;
        this.activePointerId = -1;
        int width = child.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        // A fling decides by direction alone: direction 2 dismisses on any nonzero velocity, 0 and
        // 1 need motion toward their allowed side, and other values keep the view.
        if (xVelocity != 0.0f) {
            WeakHashMap weakHashMap = ViewUtils.viewTags;
            boolean isRtl = child.getLayoutDirection() == 1;
            int direction = swipeDismissBehavior.swipeDirection;
            if (direction == 2) {
                dismiss = true;
            } else if (direction == 0) {
                dismiss = isRtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == 1) {
                dismiss = isRtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                dismiss = false;
            }
        } else {
            int distance = child.getLeft() - this.originalX;
            // Width 301 rounds to a 151-pixel threshold.
            int iRound = Math.round(child.getWidth() * 0.5f);
            // Dismiss once the view was dragged at least half its width
            dismiss = Math.abs(distance) >= iRound;
        }
        if (dismiss) {
            // A dismissed view leaves toward the side it was flung or dragged to, one full width
            // from its start; a kept view returns to originalX.
            i = (xVelocity < 0.0f || child.getLeft() < this.originalX) ? this.originalX - width : width + this.originalX;
        } else {
            i = this.originalX;
        }
        // While settling continues, SwipeSettleRunnable waits for it to end before notifying;
        // otherwise a dismissal is reported at once.
        if (swipeDismissBehavior.viewDragHelper.settleCapturedViewAt(i, child.getTop())) {
            SwipeSettleRunnable settleRunnable = new SwipeSettleRunnable(swipeDismissBehavior, child, dismiss);
            WeakHashMap weakHashMap2 = ViewUtils.viewTags;
            child.postOnAnimation(settleRunnable);
        } else if (dismiss) {
            DismissListener listener = swipeDismissBehavior.listener;
            if (listener != null) {
                listener.onDismiss(child);
            }
        }
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        int i = this.activePointerId;
        return (i == -1 || i == pointerId) && this.behavior.canSwipeDismissView(child);
    }
}
