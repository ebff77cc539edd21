package app.gallery.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rectangle over the view bounds with corners rounded by radius pixels; set radius before the
 * outline is first asked for.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public float radius;

    @Override
    public final void getOutline(View view, Outline outline) {
        // Radius 0 gives square corners. A later radius change shows only once the view's outline
        // is invalidated.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
