/*
 * Implements ValueAnimator's per-frame update callback with a body that does nothing on any frame.
 */
package app.gallery.ui;

import android.animation.ValueAnimator;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Nothing to update per frame.
    }
}
