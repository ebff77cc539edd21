/*
 * Implements a Kotlin Function4 callback bound to a filmstrip fragment, taking an activity, a
 * property key and two more values, with a mode fixed at construction. Mode 0 forces a redraw of
 * the filmstrip. It applies a FilmstripHolderAction2 in its mode 3 to every pager holder,
 * invalidates the media overlay view, then invalidates the thumbnail view of each attached holder
 * in the thumbnail bar. The first two arguments are cast before the mode is examined, so a wrong
 * type fails in either mode.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.activity.BaseActivity;

import app.property.PropertyKey;
import app.gallery.ui.FilmstripViewHolder;

public final class FilmstripInvalidateAction implements kotlin.jvm.functions.Function4 {
    public final int mode;
    public final FilmstripFragment fragment;

    public FilmstripInvalidateAction(FilmstripFragment filmstripFragment, int i) {
        this.mode = i;
        this.fragment = filmstripFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FilmstripFragment filmstripFragment = this.fragment;
        int mode = this.mode;
        BaseActivity baseActivity = (BaseActivity) obj;
        PropertyKey propertyKey = (PropertyKey) obj2;
        // The expected type of the last two arguments depends on the mode: Integer for mode 0 and
        // Boolean otherwise. The getClass calls make a null or wrongly typed value fail at once.
        switch (mode) {
            case 0:
                {
                    ((Integer) obj3).getClass();
                    ((Integer) obj4).getClass();
                    PropertyKey controlsVisibleKey = FilmstripFragment.IS_CONTROLS_VISIBLE;
                    app.protobuf.Preconditions.g(propertyKey, "<unused var>");
                    // Like the holder actions, this branch requires the fragment to be a
                    // CommonFilmstripFragment.
                    CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) filmstripFragment;
                    commonFilmstripFragment.forEachViewHolder(new FilmstripHolderAction2(3));
                    View view = commonFilmstripFragment.mediaOverlayView;
                    if (view != null) {
                        view.invalidate();
                    }
                    RecyclerView recyclerView = commonFilmstripFragment.thumbnailBar;
                    if (recyclerView != null) {
                        // Only children currently attached to the thumbnail RecyclerView are
                        // visited; holders not attached at this moment are not invalidated here.
                        int childCount = recyclerView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                            if (viewHolder != null) {
                                FilmstripViewHolder filmstripViewHolder;
                                // Children backed by another holder type are skipped rather than
                                // cast.
                                if (viewHolder instanceof FilmstripViewHolder) {
                                    filmstripViewHolder = (FilmstripViewHolder) viewHolder;
                                } else {
                                    filmstripViewHolder = null;
                                }
                                if (filmstripViewHolder != null) {
                                    filmstripViewHolder.thumbnailView.invalidate();
                                }
                            }
                        }
                    }
                    return unit;
                }
            default:
                {
                    ((Boolean) obj3).getClass();
                    ((Boolean) obj4).getClass();
                    PropertyKey controlsVisibleKey = FilmstripFragment.IS_CONTROLS_VISIBLE;
                    app.protobuf.Preconditions.g(propertyKey, "<unused var>");
                    filmstripFragment.getClass();
                    return unit;
                }
        }
    }
}
