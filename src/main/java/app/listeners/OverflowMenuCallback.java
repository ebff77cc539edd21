package app.listeners;

import androidx.appcompat.widget.PopupMenu;

import com.taltato.gallery.view.FooterBar;

/**
 * Told when an overflow popup closes; kind 13: the footer bar marks its overflow menu closed.
 */
public final class OverflowMenuCallback implements PopupMenu.OnDismissListener {
    public final int kind;
    public final Object target;

    public OverflowMenuCallback(int kind, Object target) {
        // The kind is checked here so a wrong kind fails where the callback is built, not when the
        // menu closes.
        if (kind != 13) {
            throw new IllegalArgumentException("Unknown overflow menu callback kind: " + kind);
        }
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        // target must be a FooterBar; the dismissed menu itself is not used.
        FooterBar.closeOverflowMenu((FooterBar) this.target);
    }
}
