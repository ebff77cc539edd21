/*
 * Animator listener that, when an animation ends, invalidates the backdrop view so it redraws and
 * then calls the end callback with Unit, but only if the shared cancellation state is not
 * cancelled.
 */
package app.gallery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.media2.ClipCallback;
import app.task.CancellationSource;
import app.protobuf.Preconditions;

public final class ClipAnimationListener extends AnimatorListenerAdapter {
    public final BlurredBackdropView view;
    public final CancellationSource state;
    public final ClipCallback onEnd;

    public ClipAnimationListener(BlurredBackdropView view, CancellationSource filmstripControlsController, ClipCallback onEnded) {
        this.view = view;
        this.state = filmstripControlsController;
        this.onEnd = onEnded;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Preconditions.g(animation, "animation");
        this.view.invalidate();
        // A cancelled state still gets the redraw above; only the callback is skipped.
        if (!this.state.cancelled) {
            this.onEnd.invoke(kotlin.Unit.INSTANCE);
        }
    }
}
