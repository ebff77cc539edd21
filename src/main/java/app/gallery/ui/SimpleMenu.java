/*
 * Menu implementation that keeps SimpleMenuItem objects in one ValidatedList plus a running count
 * of visible items. Items enter only through the add overloads, which reject a non-zero group or
 * order, attach the menu's shared visibility callback and count the new item as visible;
 * removeItem detaches the callback and uncounts visible matches. Sub-menus, the group checkable,
 * enabled and visible setters, and intent options throw NotImplementedError, while shortcut and
 * identifier actions report false and removeGroup does nothing. The items and itemList fields are
 * the same list object as itemsView, so a change through one shows through all three.
 */
package app.gallery.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Iterator;

import app.core.EntryEventHandler;
import app.collection.ValidatedList;

/**
 * Minimal Menu backed by a list of SimpleMenuItem; groups, ordering and sub-menus are not supported.
 */
public final class SimpleMenu implements Menu {

    public final Context context;

    public final ValidatedList items;

    /**
     * Shared EntryEventHandler built from this menu; each added item gets it as its
     * onVisibleChanged callback, which SimpleMenuItem.setVisible invokes when the item's
     * visibility flips.
     */
    public final EntryEventHandler itemVisibilityCallback;

    /**
     * Incremented on each add, decremented by removeItem for each visible match and reset by
     * clear; hasVisibleItems reads it instead of scanning the list.
     */
    public int visibleItemCount;

    public final ValidatedList itemList;

    /** The same list of items, under the name the footer bar reads. */
    public final ValidatedList<SimpleMenuItem> itemsView;

    @Override // android.view.Menu
    public final MenuItem add(CharSequence title) {
        // Delegates with group 0 and order 0 so the unsupported-argument checks pass; the item id
        // is 0 as well.
        return add(0, 0, 0, title);
    }

    @Override // android.view.Menu
    public final SubMenu addSubMenu(CharSequence title) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final void clear() {
        // The count is reset along with the list so hasVisibleItems reports false afterwards;
        // unlike removeItem, this leaves the removed items' onVisibleChanged callbacks in place.
        this.items.clear();
        this.visibleItemCount = 0;
    }

    @Override // android.view.Menu
    public final void close() {
    }

    @Override // android.view.Menu
    public final boolean hasVisibleItems() {
        return this.visibleItemCount > 0;
    }

    @Override // android.view.Menu
    public final boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override // android.view.Menu
    public final boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override // android.view.Menu
    public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override // android.view.Menu
    public final void setQwertyMode(boolean isQwerty) {
    }

    @Override // android.view.Menu
    public final int size() {
        return this.items.size();
    }

    @Override // android.view.Menu
    public final int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new kotlin.NotImplementedError();
    }

    public SimpleMenu(Context context) {
        this.context = context;
        ValidatedList list = new ValidatedList();
        this.items = list;
        this.itemVisibilityCallback = new EntryEventHandler(8, this);
        this.itemList = list;
        this.itemsView = list;
    }

    @Override // android.view.Menu
    public final MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        SimpleMenuItem simpleMenuItem = new SimpleMenuItem(this, itemId);
        // Only group 0 and order 0 are accepted; any other value throws before the item is stored
        // or counted.
        if (groupId != 0) {
            throw new kotlin.NotImplementedError("Group of menu item is not supported yet.");
        }
        if (order != 0) {
            throw new kotlin.NotImplementedError("Order of menu item is not supported yet.");
        }
        simpleMenuItem.setTitle(title);
        simpleMenuItem.onVisibleChanged = this.itemVisibilityCallback;
        // New items start visible, because the SimpleMenuItem constructor sets visible to true, so
        // each add counts exactly one visible item.
        this.visibleItemCount++;
        this.items.add(simpleMenuItem);
        return simpleMenuItem;
    }

    @Override // android.view.Menu
    public final MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    /**
     * Same steps as the CharSequence overload, except the title goes through setTitle(int), which
     * turns resource id 0 into a null title.
     */
    @Override // android.view.Menu
    public final MenuItem add(int groupId, int itemId, int order, int titleRes) {
        SimpleMenuItem simpleMenuItem = new SimpleMenuItem(this, itemId);
        if (groupId != 0) {
            throw new kotlin.NotImplementedError("Group of menu item is not supported yet.");
        }
        if (order != 0) {
            throw new kotlin.NotImplementedError("Order of menu item is not supported yet.");
        }
        simpleMenuItem.setTitle(titleRes);
        simpleMenuItem.onVisibleChanged = this.itemVisibilityCallback;
        this.visibleItemCount++;
        this.items.add(simpleMenuItem);
        return simpleMenuItem;
    }

    @Override // android.view.Menu
    public final SubMenu addSubMenu(int titleRes) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final void removeGroup(int groupId) {
    }

    @Override // android.view.Menu
    public final void setGroupCheckable(int groupId, boolean checkable, boolean exclusive) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final void setGroupEnabled(int groupId, boolean enabled) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final void setGroupVisible(int groupId, boolean visible) {
        throw new kotlin.NotImplementedError();
    }

    @Override // android.view.Menu
    public final void removeItem(int id) {
        ValidatedList list = this.items;
        int size = list.size();
        // Scanned from the end, so removeAt shifts down only items already scanned.
        for (int i = size - 1; i >= 0; i--) {
            SimpleMenuItem simpleMenuItem = (SimpleMenuItem) list.get(i);
            // Every item carrying the id is removed, not just the first; add never checks ids, so
            // duplicates can exist.
            if (simpleMenuItem.itemId == id) {
                // Detaching the callback first keeps later setVisible calls on a removed item from
                // reaching this menu.
                simpleMenuItem.onVisibleChanged = null;
                if (simpleMenuItem.visible) {
                    this.visibleItemCount--;
                }
                list.removeAt(i);
            }
        }
    }

    @Override // android.view.Menu
    public final MenuItem findItem(int id) {
        Object obj;
        // Linear scan in insertion order that returns the first item with a matching id, or null
        // when none matches; later duplicates are never returned.
        Iterator it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                SimpleMenuItem simpleMenuItem = (SimpleMenuItem) obj;
                if (simpleMenuItem.itemId == id) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        return (MenuItem) obj;
    }

    @Override // android.view.Menu
    public final MenuItem getItem(int position) {
        // Position is the insertion-order index in the backing list, where removals close up the
        // gaps.
        return (MenuItem) this.items.get(position);
    }
}
