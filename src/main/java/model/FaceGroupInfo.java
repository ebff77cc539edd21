package model;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.menu.OverflowMenu;
import app.menu.OverflowPresenter;

/**
 * A footer bar's overflow popup (the name its callers use): its menu, the presenter that shows it
 * at the overflow button, and the callback told when it closes.
 */
public final class FaceGroupInfo {
    public final OverflowMenu menu;
    public final OverflowPresenter popupHelper;
    public PopupMenu.OnDismissListener callback;

    public FaceGroupInfo(Context context, View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        this.menu = new OverflowMenu(popupMenu.getMenu());
        this.popupHelper = new OverflowPresenter(popupMenu, anchor);
        // The callback is read at dismissal, so it may be set or replaced after construction; with
        // null, no one is told.
        popupMenu.setOnDismissListener(dismissed -> {
            // showing is reset before the callback runs, so the callback sees the popup as closed.
            this.popupHelper.showing = false;
            PopupMenu.OnDismissListener listener = this.callback;
            if (listener != null) {
                listener.onDismiss(dismissed);
            }
        });
    }
}
