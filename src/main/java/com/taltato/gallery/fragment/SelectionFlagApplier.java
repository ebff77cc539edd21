/*
 * Callback for a bound view holder that hides or shows the media controls of filmstrip media-info
 * holders, using the flag fixed at construction. Any other holder is left untouched, and Unit is
 * returned either way.
 */
package com.taltato.gallery.fragment;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import kotlin.Unit;
import app.protobuf.Preconditions;
import kotlin.jvm.functions.Function1;

public final class SelectionFlagApplier implements Function1 {

    public final boolean hideControls;

    public SelectionFlagApplier(boolean hideControls) {
        this.hideControls = hideControls;
    }

    @Override
    public final Object invoke(Object obj) {
        BindingHolder bindingHolder = (BindingHolder) obj;
        Preconditions.checkNotNullParameter(bindingHolder, "holder");
        if (bindingHolder instanceof FilmstripMediaInfoItemViewHolder) {
            ((FilmstripMediaInfoItemViewHolder) bindingHolder).hideMediaControls(this.hideControls);
        }
        return Unit.INSTANCE;
    }
}
