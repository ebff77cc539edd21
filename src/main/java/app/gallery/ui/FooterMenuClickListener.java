/*
 * Forwards a click on a platform MenuItem to the footer bar's click listener, passing the bar's
 * own SimpleMenuItem rather than the clicked MenuItem. The listener is read at click time, so
 * later changes take effect, and the click counts as not handled when none is set.
 */
package app.gallery.ui;

import android.view.MenuItem;

import app.protobuf.Preconditions;

import com.taltato.gallery.view.FooterBar;

public final class FooterMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final FooterBar footerBar;
    public final SimpleMenuItem item;

    public FooterMenuClickListener(FooterBar footerBar, SimpleMenuItem item) {
        this.footerBar = footerBar;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        Preconditions.checkNotNullParameter(it, "it");
        MenuItem.OnMenuItemClickListener listener = this.footerBar.menuItemClickListener;
        return listener != null ? listener.onMenuItemClick(this.item) : false;
    }
}
