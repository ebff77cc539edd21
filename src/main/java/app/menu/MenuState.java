package app.menu;

/**
 * State of a cascading menu: isUpdatingMenu is set while a menu is closed because another replaces
 * it, so close listeners can tell that close apart from the user's.
 */
public final class MenuState {
    public boolean isUpdatingMenu;
}
