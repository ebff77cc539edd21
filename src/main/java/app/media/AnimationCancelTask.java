package app.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.animation.AnimatorSet;

import app.gallery.ui.BlurredBackdropView;
import app.media2.ClipCallback;

/**
 * Cancellation action of the press pulse that comes before a subject drag (kind 12): the pulse
 * stops, the view's zoom goes back to 1 and the drag still starts. The pulse's own end listener
 * skips the drag once the source is cancelled, so it is started here.
 */
public final class AnimationCancelTask implements Function0 {
    public final int kind;
    public final AnimatorSet animation;
    public final BlurredBackdropView view;
    public final ClipCallback onEnd;

    public AnimationCancelTask(AnimatorSet animation, BlurredBackdropView view, ClipCallback onEnd, int kind) {
        this.kind = kind;
        this.animation = animation;
        this.view = view;
        this.onEnd = onEnd;
    }

    @Override
    public final Object invoke() {
        // Only kind 12 has an action. Any other kind throws when invoked.
        switch (kind) {
            case 12:
                // The pulse is cancelled first, so its end listener sees the cancellation and
                // skips the drag.
                this.animation.cancel();
                // Zoom 1 is the view's unscaled size. Invalidating redraws it at that size.
                this.view.zoom = 1f;
                this.view.invalidate();
                // The drag starts here because the cancelled pulse no longer starts it.
                this.onEnd.invoke(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No cancellation action of kind " + kind + ".");
        }
    }
}
