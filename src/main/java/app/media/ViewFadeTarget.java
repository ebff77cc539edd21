package app.media;

import android.view.View;

/**
 * Fade target that fades one view directly.
 */
public final class ViewFadeTarget implements FadeTarget {
    public final View view;

    public ViewFadeTarget(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        // Always the view given at construction.
        return this.view;
    }
}
