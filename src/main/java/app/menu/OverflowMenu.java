package app.menu;

import android.view.Menu;

/**
 * The items of a footer bar's overflow popup, kept in the popup's menu.
 */
public final class OverflowMenu {
    public final Menu menu;

    public OverflowMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Each call wraps a new platform item. Keep the returned wrapper, since the click listener is
     * set on it.
     */
    public final OverflowMenuItem addItem(int groupId, int itemId, int order, CharSequence title) {
        return new OverflowMenuItem(menu.add(groupId, itemId, order, title));
    }
}
