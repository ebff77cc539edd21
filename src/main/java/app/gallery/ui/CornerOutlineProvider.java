package app.gallery.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded rectangle over the view bounds whose corner radius is read from its owner each time
 * the outline is asked for, so one provider follows the owner's current radius. Kind 1: the owner
 * is a MediaGridViewHolder and its cornerRadius is used.
 */
public final class CornerOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public CornerOutlineProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        float radius;
        switch (this.kind) {
            case 1:
                // The radius is read on every call. A changed radius appears only after the view's
                // outline is invalidated again.
                radius = ((MediaGridViewHolder) this.owner).cornerRadius;
                break;
            default:
                // Only kind 1 is known. Another kind fails the first time the outline is
                // requested, not at construction.
                throw new IllegalStateException("Unknown kind of outline provider: " + this.kind);
        }
        // The outline covers the whole view, from (0, 0) to its current width and height.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
