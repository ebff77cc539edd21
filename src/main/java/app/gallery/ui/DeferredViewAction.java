/*
 * Runnable that acts on one ViewGroup later: kind 0 requests a new layout, and every other kind
 * makes the view INVISIBLE.
 */
package app.gallery.ui;

import android.view.View;
import android.view.ViewGroup;

public final class DeferredViewAction implements Runnable {
    public final int kind;
    public final ViewGroup target;

    public DeferredViewAction(ViewGroup target,int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind is not validated; an unknown value falls to the hiding branch.
        switch (this.kind) {
            case 0:
                target.requestLayout();
                return;
            default:
                target.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
