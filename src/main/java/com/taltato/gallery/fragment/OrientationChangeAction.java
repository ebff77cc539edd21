/*
 * Callback for a recycler view holder. A filmstrip media-info holder gets the stored orientation
 * flag on its media view; any other holder is ignored, and Unit is returned.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function1;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.property.PropertyKey;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

public final class OrientationChangeAction implements Function1 {
    /**
     * Fixed at construction, so one instance always passes the same value.
     */
    public final boolean changingOrientation;

    public OrientationChangeAction(final boolean changingOrientation) {
        this.changingOrientation = changingOrientation;
    }

    @Override
    public final Object invoke(Object p0) {
        RecyclerView.ViewHolder it = (RecyclerView.ViewHolder)p0;
        PropertyKey property = FilmstripFragment.areControlsVisible;

        FilmstripMediaInfoItemViewHolder holder;
        if (it instanceof FilmstripMediaInfoItemViewHolder) {
            holder = (FilmstripMediaInfoItemViewHolder) it;
        }
        else {
            holder = null;
        }
        if (holder != null) {
            holder.mediaView.setChangingActivityOrientation(this.changingOrientation);
        }
        return Unit.INSTANCE;
    }
}
