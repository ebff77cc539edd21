/*
 * Forwards a swipe on a filmstrip row to FilmstripFragment.onItemSwipe, unboxing the two
 * coordinates and four flags first. It reads the media item bound to the view holder and returns
 * false without calling the fragment when no item is bound.
 */
package com.taltato.gallery.fragment;

import app.media2.MediaInfo2;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;

public final class FilmstripItemSwipeHandler {

    public final FilmstripFragment fragment;

    public FilmstripItemSwipeHandler(FilmstripFragment filmstripFragment) {
        this.fragment = filmstripFragment;
    }

    public final Boolean onItemAction(Object obj, Float x, Float y, Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag, Boolean fourthFlag) {
        FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) obj;
        // None of the boxed arguments may be null, since unboxing a null throws
        // NullPointerException.
        float xValue = x;
        float yValue = y;
        boolean firstValue = firstFlag;
        boolean secondValue = secondFlag;
        boolean thirdValue = thirdFlag;
        boolean fourthValue = fourthFlag;
        MediaInfo2 media = (MediaInfo2) holder.element;
        // An unbound holder yields false; otherwise the fragment's answer is returned unchanged.
        return media != null
                ? fragment.onItemSwipe(holder, media, xValue, yValue, firstValue, secondValue, thirdValue, fourthValue)
                : false;
    }
}
