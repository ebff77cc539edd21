/*
 * Gives a view an oval outline filling its width and height, doing nothing when the view or
 * outline is null.
 */
package app.gallery.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class MapOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        if (view != null && outline != null) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    }
}
