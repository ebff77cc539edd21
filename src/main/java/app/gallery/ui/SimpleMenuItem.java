/*
 * MenuItem that keeps its state in public fields and reports changes of icon, title, enabled,
 * visible and show-as-action state to optional Function2 callbacks, each called with this item and
 * the new value. Those setters compare against the current value first, so a callback runs only on
 * a real change and never on a repeated set. Checkable, checked, intent and condensed title are
 * stored without any notification. Action views, action providers, shortcuts and listeners are
 * accepted and dropped, and their getters return null, zero or false. New items start enabled and
 * visible, take their menu's context and always report group 0 and order 0.
 */
package app.gallery.ui;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

/**
 * MenuItem of a SimpleMenu; icon, title, enabled, visible and show-as-action changes are reported to callbacks.
 */
public final class SimpleMenuItem implements MenuItem {

    /**
     * Fixed at construction; SimpleMenu matches on it in findItem and removeItem.
     */
    public final int itemId;

    /**
     * Taken from the owning SimpleMenu and used to resolve title strings and icon drawables from
     * resource ids.
     */
    public final Context context;

    public CharSequence title;

    public CharSequence titleCondensed;

    public boolean enabled;

    /**
     * Raw flags value last given to setShowAsAction or setShowAsActionFlags; starts at 0.
     */
    public int showAsAction;

    public Intent intent;

    public boolean checkable;

    public boolean checked;

    /**
     * Starts true, which is why SimpleMenu counts each newly added item as visible.
     */
    public boolean visible;

    public Drawable icon;

    /**
     * Each callback receives this item and the new value; a null field means nobody is notified.
     */
    public Function2 onIconChanged;

    public Function2 onEnabledChanged;

    public Function2 onShowAsActionChanged;

    public Function2 onTitleChanged;

    /**
     * Set by SimpleMenu.add to the menu's shared handler and cleared by SimpleMenu.removeItem.
     */
    public Function2 onVisibleChanged;

    @Override // android.view.MenuItem
    public final MenuItem setActionView(View view) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setActionView(int resId) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setCheckable(boolean z) {
        // No callback exists for checkable or checked, so these setters only update the fields.
        if (this.checkable != z) {
            this.checkable = z;
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final void setShowAsAction(int showAsAction) {
        // Returns void as the MenuItem interface requires; setShowAsActionFlags wraps this call
        // for chaining.
        if (this.showAsAction != showAsAction) {
            this.showAsAction = showAsAction;
            Function2 function2 = this.onShowAsActionChanged;
            if (function2 != null) {
                // The callback runs after the field is written, so a listener reading showAsAction
                // sees the new value; the same order holds for the other notifying setters.
                function2.invoke(this, Integer.valueOf(showAsAction));
            }
        }
    }

    @Override // android.view.MenuItem
    public final MenuItem setTitleCondensed(CharSequence title) {
        this.titleCondensed = title;
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setChecked(boolean z) {
        if (this.checked != z) {
            this.checked = z;
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            Function2 function2 = this.onEnabledChanged;
            if (function2 != null) {
                function2.invoke(this, Boolean.valueOf(enabled));
            }
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setTitle(CharSequence title) {
        // Objects.equals treats two nulls as equal and compares contents, so setting a new String
        // with the same text as the current title does not fire onTitleChanged.
        if (!Objects.equals(this.title, title)) {
            this.title = title;
            Function2 function2 = this.onTitleChanged;
            if (function2 != null) {
                function2.invoke(this, title);
            }
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setVisible(boolean z) {
        if (this.visible != z) {
            this.visible = z;
            Function2 function2 = this.onVisibleChanged;
            if (function2 != null) {
                function2.invoke(this, Boolean.valueOf(z));
            }
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final boolean collapseActionView() {
        return false;
    }

    @Override // android.view.MenuItem
    public final boolean expandActionView() {
        return false;
    }

    @Override // android.view.MenuItem
    public final ActionProvider getActionProvider() {
        return null;
    }

    @Override // android.view.MenuItem
    public final View getActionView() {
        return null;
    }

    @Override // android.view.MenuItem
    public final char getAlphabeticShortcut() {
        return (char) 0;
    }

    @Override // android.view.MenuItem
    public final int getGroupId() {
        return 0;
    }

    @Override // android.view.MenuItem
    public final Drawable getIcon() {
        return this.icon;
    }

    @Override // android.view.MenuItem
    public final Intent getIntent() {
        return this.intent;
    }

    @Override // android.view.MenuItem
    public final int getItemId() {
        return this.itemId;
    }

    @Override // android.view.MenuItem
    public final ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override // android.view.MenuItem
    public final char getNumericShortcut() {
        return (char) 0;
    }

    @Override // android.view.MenuItem
    public final int getOrder() {
        return 0;
    }

    @Override // android.view.MenuItem
    public final SubMenu getSubMenu() {
        return null;
    }

    @Override // android.view.MenuItem
    public final CharSequence getTitle() {
        return this.title;
    }

    @Override // android.view.MenuItem
    public final CharSequence getTitleCondensed() {
        return this.titleCondensed;
    }

    @Override // android.view.MenuItem
    public final boolean hasSubMenu() {
        return false;
    }

    @Override // android.view.MenuItem
    public final boolean isActionViewExpanded() {
        return false;
    }

    @Override // android.view.MenuItem
    public final boolean isCheckable() {
        return this.checkable;
    }

    @Override // android.view.MenuItem
    public final boolean isChecked() {
        return this.checked;
    }

    @Override // android.view.MenuItem
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override // android.view.MenuItem
    public final boolean isVisible() {
        return this.visible;
    }

    @Override // android.view.MenuItem
    public final MenuItem setIcon(int i) {
        // Resource id 0 means no icon: it clears the icon through setIcon(Drawable) instead of
        // looking up a drawable.
        if (i != 0) {
            setIcon(AppCompatResources.getDrawable(this.context, i));
        } else {
            setIcon((Drawable) null);
        }
        return this;
    }

    @Override // android.view.MenuItem
    public final MenuItem setTitle(int resId) {
        // Id 0 sets a null title; any other id is resolved to a string and then compared like any
        // directly set title.
        if (resId != 0) {
            setTitle(this.context.getString(resId));
        } else {
            setTitle((CharSequence) null);
        }
        return this;
    }

    /**
     * Only the menu's context is read here; the item joins the menu's list in SimpleMenu.add, not
     * in this constructor.
     */
    public SimpleMenuItem(SimpleMenu simpleMenu, int i) {
        this.itemId = i;
        this.context = simpleMenu.context;
        this.enabled = true;
        this.visible = true;
    }

    @Override // android.view.MenuItem
    public final MenuItem setIcon(Drawable drawable) {
        // Icons are compared by reference, so passing a different Drawable instance fires
        // onIconChanged even if it draws the same image.
        if (this.icon != drawable) {
            this.icon = drawable;
            Function2 function2 = this.onIconChanged;
            if (function2 != null) {
                function2.invoke(this, drawable);
            }
        }
        return this;
    }
}
