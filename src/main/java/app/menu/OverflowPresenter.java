package app.menu;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Shows a footer bar's overflow popup below its anchor, the bar's overflow button, and tells
 * whether it is showing.
 */
public final class OverflowPresenter {
    public final PopupMenu popupMenu;
    public final View anchorView;
    public boolean showing;

    public OverflowPresenter(PopupMenu popupMenu, View anchorView) {
        this.popupMenu = popupMenu;
        this.anchorView = anchorView;
    }

    public final boolean isShowing() {
        return showing;
    }

    public final View getAnchorView() {
        return anchorView;
    }

    /**
     * The flag is set only after PopupMenu.show returns, so if that call throws, showing keeps its
     * previous value.
     */
    public final void show() {
        popupMenu.show();
        showing = true;
    }

    public final void dismiss() {
        popupMenu.dismiss();
    }
}
