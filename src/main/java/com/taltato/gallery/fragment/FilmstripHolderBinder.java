/*
 * Function object that sets up a bound RecyclerView holder for the filmstrip, using the
 * details-enabled and focusable flags captured at construction. Only
 * FilmstripMediaInfoItemViewHolder instances are changed, and those are always made clickable.
 * When the holder is the fragment's current one, its canScrollMedia result is written to the
 * fragment's isMediaContentRendered property. Every call returns Unit.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function1;

import app.gallery.ui.FilmstripMediaInfoItemViewHolder;

import kotlin.Unit;

public final class FilmstripHolderBinder implements Function1 {
    public final boolean $detailsEnabled;
    public final boolean $focusable;
    public final FilmstripFragment this$0;

    public FilmstripHolderBinder(boolean z, boolean z2, FilmstripFragment filmstripFragment) {
        this.$detailsEnabled = z;
        this.$focusable = z2;
        this.this$0 = filmstripFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewHolder viewHolder = (ViewHolder) obj;
        PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
        Preconditions.checkNotNullParameter(viewHolder, "holder");
        if (viewHolder instanceof FilmstripMediaInfoItemViewHolder) {
            FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) viewHolder;
            filmstripMediaInfoItemViewHolder.setDetailsEnabled(this.$detailsEnabled);
            filmstripMediaInfoItemViewHolder.itemView.setClickable(true);
            filmstripMediaInfoItemViewHolder.itemView.setFocusable(this.$focusable);
            // Only the current holder writes the property, so binding any other holder cannot
            // change it.
            if (this.this$0.isCurrentHolder(viewHolder)) {
                Boolean canScrollMedia = filmstripMediaInfoItemViewHolder.canScrollMedia();
                this.this$0.putPropertyValue(FilmstripFragment.isMediaContentRendered, canScrollMedia);
            }
        }
        return Unit.INSTANCE;
    }
}
