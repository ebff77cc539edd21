/*
 * Serves five kinds of target with one animator listener class, chosen by kind. Kind 0 clears a
 * bottom-view behavior's running animator; 1 restarts a repeat animation; 2 resets an action bar
 * overlay's animator and fling flag; 3 finishes a photo task and detaches. Other kinds treat the
 * target as a tintable drawable whose tint follows its check boxes. Android calls onAnimationEnd
 * after onAnimationCancel as well, so end-time actions also run for cancelled animations.
 */
package app.ui.motion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;

import animation.AnimatorHolder;

import java.util.ArrayList;

import photo.PhotoTask;

import drawable.TintableDrawable;

import tint.TintEntry;

public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ViewAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 2: {
                // Reset on cancel as well as on end; the second reset from the following end call
                // leaves the same values.
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.mCurrentActionBarTopAnimator = null;
                layout.mAnimatingForFling = false;
                return;
            }
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                ((HideBottomViewOnScrollBehavior) this.target).currentAnimator = null;
                return;
            case 1: {
                AnimatorHolder animatorHolder = (AnimatorHolder) this.target;
                animatorHolder.markTimeline();
                animatorHolder.mRepeatAnimation.start();
                return;
            }
            case 2: {
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.mCurrentActionBarTopAnimator = null;
                layout.mAnimatingForFling = false;
                return;
            }
            case 3:
                ((PhotoTask) this.target).finishAnimation();
                // Detaching keeps the task from being finished again if the animator is reused.
                animator.removeListener(this);
                return;
            default: {
                TintableDrawable drawable = (TintableDrawable) this.target;
                // Iterates over a copy so that changes to tintEntries made during setTintList
                // cannot disturb the loop. Each entry with a state list overwrites the tint, so
                // the last non-null one wins.
                ArrayList arrayList = new ArrayList<>(drawable.tintEntries);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    ColorStateList colorStateList = ((TintEntry) arrayList.get(i)).checkBox.N;
                    if (colorStateList != null) {
                        drawable.setTintList(colorStateList);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 4: {
                TintableDrawable drawable = (TintableDrawable) this.target;
                ArrayList arrayList = new ArrayList<>(drawable.tintEntries);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    MaterialCheckBox checkBox = ((TintEntry) arrayList.get(i)).checkBox;
                    ColorStateList colorStateList = checkBox.N;
                    if (colorStateList != null) {
                        // At start, kind 4 sets one solid color per entry, taken for the check
                        // box's R state, with the default color as fallback; at end, the default
                        // branch above replaces it with the full state list.
                        drawable.setTint(colorStateList.getColorForState(checkBox.R, colorStateList.getDefaultColor()));
                    }
                }
                return;
            }
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
