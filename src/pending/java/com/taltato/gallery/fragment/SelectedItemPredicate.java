/*
 * Per-holder callback tied to one adapter position. Kind 0 marks a filmstrip holder as current
 * exactly when its item position equals that position, and returns Unit. Other kinds act as a
 * predicate, returning whether a holder's layout position matches.
 */
package com.taltato.gallery.fragment;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripViewHolder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectedItemPredicate implements Function1 {

    public final int kind;
    public final int currentPosition;

    /**
     * The position comes first and the kind second, the reverse of the order of the fields.
     */
    public SelectedItemPredicate(int i, int i2) {
        this.kind = i2;
        this.currentPosition = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int position = this.currentPosition;
        switch (this.kind) {
            case 0:
                {
                    FilmstripViewHolder holder = (FilmstripViewHolder) obj;
                    // A non-matching holder gets setCurrent(false), so applying this across
                    // holders clears any earlier current mark.
                    holder.setCurrent(position == holder.getItemPosition());
                    return Unit.INSTANCE;
                }
            default:
                {
                    BindingHolder holder = (BindingHolder) obj;
                    // Returns a boxed Boolean: for example, true for a holder at layout position 4
                    // when currentPosition is 4.
                    return holder.getLayoutPosition() == position;
                }
        }
    }
}
