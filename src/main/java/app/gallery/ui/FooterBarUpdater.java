/*
 * Passes a change to one footer menu item on to the two views the footer bar keeps for that item.
 * The bar view comes from itemsByKey and the platform MenuItem from itemSizes. The action fixed at
 * construction selects the property: 0 sets the icon, 1 sets enabled, 3 sets the title, and 2 or
 * any other value schedules a new bar layout. Items missing from either map are skipped.
 */
package app.gallery.ui;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import app.protobuf.Preconditions;

import com.taltato.gallery.view.FooterBar;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public final class FooterBarUpdater implements Function2 {
	public final int action;
	public final FooterBar bar;

	public FooterBarUpdater(FooterBar bar, int action) {
		this.action = action;
		this.bar = bar;
	}

	@Override
	public final Object invoke(Object p1, Object p2) {
		Unit unit = Unit.INSTANCE;
		FooterBar footerBar = bar;
		SimpleMenuItem menuItem = (SimpleMenuItem) p1;
		switch (action) {
			case 0: {
				Drawable newIcon = (Drawable) p2;
				Preconditions.checkNotNullParameter(menuItem, "menuItem");
				TransparentView iconView = (TransparentView) footerBar.itemsByKey.get(menuItem);
				if (iconView != null) {
					// mutate() is called so state changes on the icon do not affect other
					// drawables loaded from the same resource; a null icon clears both views.
					iconView.setImageDrawable(newIcon != null ? newIcon.mutate() : null);
				}

				MenuItem item = (MenuItem) footerBar.itemSizes.get(menuItem);
				if (item != null) {
					item.setIcon(newIcon != null ? newIcon.mutate() : null);
				}

				return unit;
			}
			case 1: {
				boolean isEnabled = ((Boolean) p2).booleanValue();
				Preconditions.checkNotNullParameter(menuItem, "menuItem");
				View view = (TransparentView) footerBar.itemsByKey.get(menuItem);
				if (view != null) {
					view.setEnabled(isEnabled);
				}

				MenuItem item = (MenuItem) footerBar.itemSizes.get(menuItem);
				if (item != null) {
					item.setEnabled(isEnabled);
				}

				return unit;
			}
			case 2:
				((Integer) p2).intValue();
				Preconditions.checkNotNullParameter(menuItem, "<unused var>");
				footerBar.layoutScheduler.schedule(0L);
				return unit;
			case 3: {
				CharSequence newTitle = (CharSequence) p2;
				Preconditions.checkNotNullParameter(menuItem, "menuItem");
				View view = (TransparentView) footerBar.itemsByKey.get(menuItem);
				if (view != null) {
					// On the bar view, the title becomes the content description; the MenuItem
					// gets it as its title.
					view.setContentDescription(newTitle);
				}

				MenuItem item = (MenuItem) footerBar.itemSizes.get(menuItem);
				if (item != null) {
					item.setTitle(newTitle);
				}

				return unit;
			}
			default:
				((Boolean) p2).booleanValue();
				Preconditions.checkNotNullParameter(menuItem, "<unused var>");
				footerBar.layoutScheduler.schedule(0L);
				return unit;
		}

    }
}
