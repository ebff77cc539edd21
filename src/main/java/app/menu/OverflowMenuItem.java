/*
 * Wraps a popup menu's own item so that each MenuItem call passes straight to it, except click
 * handling. The constructor puts one bridging listener on the wrapped item. On each click, that
 * listener reads clickListener and hands it this wrapper, so callers only ever see the object they
 * hold. All other state lives on the wrapped item, and setters return the wrapper so chained calls
 * stay on it.
 */
package app.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * One item of a footer bar's overflow popup: the popup menu's own item, with a click listener that
 * is told this item, and the content description set from the bar's item title.
 */
public final class OverflowMenuItem implements MenuItem {
    /**
     * The popup's own item; it holds the title, icon, flags and content description, while this
     * wrapper keeps only the click listener.
     */
    public final MenuItem delegate;
    /**
     * Read anew on each click, so replacing it takes effect at once without touching the delegate;
     * null leaves clicks unhandled.
     */
    public MenuItem.OnMenuItemClickListener clickListener;

    public OverflowMenuItem(MenuItem delegate) {
        this.delegate = delegate;
        // Installed once and never replaced: the wrapper's setOnMenuItemClickListener stores into
        // the field instead of reaching the delegate, so this bridge stays in place for the item's
        // life.
        delegate.setOnMenuItemClickListener(item -> {
            // Copied to a local so that the null check and the call use the same listener even if
            // the field is changed in between.
            MenuItem.OnMenuItemClickListener listener = this.clickListener;
            // Passes this rather than item, so a listener comparing items gets the wrapper; with
            // no listener the click is reported as not handled.
            return listener != null && listener.onMenuItemClick(this);
        });
    }

    /**
     * Same effect as setContentDescription, but without a return value, for callers that only set
     * the bar item's title as the description.
     */
    public final void setContentDescriptionText(CharSequence text) {
        delegate.setContentDescription(text);
    }

    @Override
    public final MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        // Replaces any earlier listener rather than adding one; the delegate keeps the bridge from
        // the constructor.
        this.clickListener = listener;
        return this;
    }

    @Override
    public final int getItemId() {
        // Id, group and order come from the delegate, so they match what the popup menu itself
        // reports for this item.
        return delegate.getItemId();
    }

    @Override
    public final int getGroupId() {
        return delegate.getGroupId();
    }

    @Override
    public final int getOrder() {
        return delegate.getOrder();
    }

    @Override
    public final MenuItem setTitle(CharSequence title) {
        delegate.setTitle(title);
        return this;
    }

    @Override
    public final MenuItem setTitle(int title) {
        delegate.setTitle(title);
        return this;
    }

    @Override
    public final CharSequence getTitle() {
        return delegate.getTitle();
    }

    @Override
    public final MenuItem setTitleCondensed(CharSequence title) {
        delegate.setTitleCondensed(title);
        return this;
    }

    @Override
    public final CharSequence getTitleCondensed() {
        return delegate.getTitleCondensed();
    }

    @Override
    public final MenuItem setIcon(Drawable icon) {
        delegate.setIcon(icon);
        return this;
    }

    @Override
    public final MenuItem setIcon(int iconRes) {
        delegate.setIcon(iconRes);
        return this;
    }

    @Override
    public final Drawable getIcon() {
        return delegate.getIcon();
    }

    @Override
    public final MenuItem setIntent(Intent intent) {
        delegate.setIntent(intent);
        return this;
    }

    @Override
    public final Intent getIntent() {
        return delegate.getIntent();
    }

    @Override
    public final MenuItem setShortcut(char numericChar, char alphaChar) {
        delegate.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public final MenuItem setNumericShortcut(char numericChar) {
        delegate.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public final char getNumericShortcut() {
        return delegate.getNumericShortcut();
    }

    @Override
    public final MenuItem setAlphabeticShortcut(char alphaChar) {
        delegate.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public final char getAlphabeticShortcut() {
        return delegate.getAlphabeticShortcut();
    }

    @Override
    public final MenuItem setCheckable(boolean checkable) {
        delegate.setCheckable(checkable);
        return this;
    }

    @Override
    public final boolean isCheckable() {
        return delegate.isCheckable();
    }

    @Override
    public final MenuItem setChecked(boolean checked) {
        delegate.setChecked(checked);
        return this;
    }

    @Override
    public final boolean isChecked() {
        return delegate.isChecked();
    }

    @Override
    public final MenuItem setVisible(boolean visible) {
        delegate.setVisible(visible);
        return this;
    }

    @Override
    public final boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public final MenuItem setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
        return this;
    }

    @Override
    public final boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public final boolean hasSubMenu() {
        return delegate.hasSubMenu();
    }

    @Override
    public final SubMenu getSubMenu() {
        return delegate.getSubMenu();
    }

    @Override
    public final ContextMenu.ContextMenuInfo getMenuInfo() {
        return delegate.getMenuInfo();
    }

    @Override
    public final void setShowAsAction(int actionEnum) {
        // Unlike the other setters, this interface method returns nothing, so there is no wrapper
        // to hand back.
        delegate.setShowAsAction(actionEnum);
    }

    @Override
    public final MenuItem setShowAsActionFlags(int actionEnum) {
        delegate.setShowAsActionFlags(actionEnum);
        return this;
    }

    @Override
    public final MenuItem setActionView(View view) {
        delegate.setActionView(view);
        return this;
    }

    @Override
    public final MenuItem setActionView(int resId) {
        delegate.setActionView(resId);
        return this;
    }

    @Override
    public final View getActionView() {
        return delegate.getActionView();
    }

    @Override
    public final MenuItem setActionProvider(ActionProvider actionProvider) {
        delegate.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public final ActionProvider getActionProvider() {
        return delegate.getActionProvider();
    }

    @Override
    public final boolean expandActionView() {
        return delegate.expandActionView();
    }

    @Override
    public final boolean collapseActionView() {
        return delegate.collapseActionView();
    }

    @Override
    public final boolean isActionViewExpanded() {
        return delegate.isActionViewExpanded();
    }

    @Override
    public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        // Unlike the click listener, the expand listener goes straight to the delegate, so it is
        // given the delegate rather than this wrapper.
        delegate.setOnActionExpandListener(listener);
        return this;
    }

    @Override
    public final MenuItem setContentDescription(CharSequence contentDescription) {
        // Writes to the same delegate field as setContentDescriptionText, so whichever is called
        // last wins.
        delegate.setContentDescription(contentDescription);
        return this;
    }

    @Override
    public final CharSequence getContentDescription() {
        return delegate.getContentDescription();
    }

    @Override
    public final MenuItem setTooltipText(CharSequence tooltipText) {
        // Tooltip text is stored on the delegate, like every other attribute except the click
        // listener.
        delegate.setTooltipText(tooltipText);
        return this;
    }

    @Override
    public final CharSequence getTooltipText() {
        return delegate.getTooltipText();
    }
}
