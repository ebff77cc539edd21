/*
 * Runs one of two view actions chosen at construction: index 0 hides the view with INVISIBLE (4),
 * which keeps its layout space, and any other index asks the view to lay itself out again.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import app.property.PropertyKey;

public final class FilmstripVisibilityRunnable implements Runnable {
    public final int caseIndex;
    public final View view;

    public FilmstripVisibilityRunnable(View view, int i) {
        this.caseIndex = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        switch (this.caseIndex) {
            case 0:
                PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
                view.setVisibility(4);
                return;
            default:
                view.requestLayout();
                return;
        }
    }
}
