/*
 * Calls updateThumbnailBarLayout on the fragment whenever a watched view's top edge moves during
 * layout; both kinds behave identically.
 */
package com.taltato.gallery.fragment;

import android.view.View;

public final class FilmstripLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final CommonFilmstripFragment fragment;

    public FilmstripLayoutListener(CommonFilmstripFragment commonFilmstripFragment, int i) {
        this.kind = i;
        this.fragment = commonFilmstripFragment;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.kind) {
            case 0:
                // i2 is the new top and i6 the old top, so changes to width, height or other edges
                // alone do not trigger an update.
                if (i2 != i6) {
                    this.fragment.updateThumbnailBarLayout();
                    return;
                }
                return;
            default:
                if (i2 != i6) {
                    this.fragment.updateThumbnailBarLayout();
                    return;
                }
                return;
        }
    }
}
