/*
 * A MapView that also invalidates its parent every time it is invalidated, when that parent is a
 * ViewGroup, so the parent redraws together with the map.
 */
package app.gallery.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.osmdroid.views.MapView;

public final class InvalidatingView extends MapView {

    public InvalidatingView(Context context) {
        super(context);
    }

    @Override
    public final void invalidate() {
        super.invalidate();
        ViewGroup parent;
        {
            ViewParent parentParent = getParent();
            parent = (parentParent instanceof ViewGroup) ? (ViewGroup) parentParent : null;
            if (parent != null)
                parent.invalidate();
        }
    }
}
