/*
 * A media grid for picking media that opens in day view and reports false for persisting its view
 * mode.
 */
package com.taltato.gallery.lifecycle;

import app.gallery.filter.ViewMode2;

public final class MediaSelectionViewModel extends MediaSetMediaGridViewModel {

    @Override
    public final boolean isPersistViewMode() {
        return false;
    }

    @Override
    public final ViewMode2 getDefaultViewMode() {
        return ViewMode2.DAY;
    }
}
