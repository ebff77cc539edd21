package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A popup showing one menu of a cascade; its menu is closed before a submenu opens in its place.
 */
public final class MenuHost {
    public final MenuBuilder menu;

    public MenuHost(MenuBuilder menu) {
        this.menu = menu;
    }
}
