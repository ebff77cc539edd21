/*
 * Adapter that receives display-bounds changes and passes four of the numeric values on to the
 * holder's scroll callback, with the holder in place of the media view.
 */
package app.gallery.ui;

import com.taltato.gallery.fragment.FilmstripScrollCallback;

import kotlin.jvm.functions.Function5;

public final class MediaLayoutForwarder implements functions.DisplayBoundsChangedListener {
    public final FilmstripMediaInfoItemViewHolder fragment;

    public MediaLayoutForwarder(FilmstripMediaInfoItemViewHolder filmstripFragment) {
        this.fragment = filmstripFragment;
    }

    // Forwards the media view's layout values to the holder's scroll callback.
    @Override
    public final Object invoke(Object mediaView, Object index, Object totalCount, Number maxItems, Number position) {
        FilmstripMediaInfoItemViewHolder filmstrip = this.fragment;
        FilmstripScrollCallback scrollCallback = filmstrip.displayBoundsChangedListener;
        // With no callback set the change is dropped; the casts throw ClassCastException if any
        // value is another Number type.
        if (scrollCallback != null) {
            scrollCallback.invoke(filmstrip, (Integer) index, (Integer) totalCount, (Integer) maxItems, (Integer) position);
        }
        return kotlin.Unit.INSTANCE;
    }
}
