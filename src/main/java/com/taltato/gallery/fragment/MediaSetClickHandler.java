/*
 * Routes a touch callback on a media set grid holder to the fragment's long-click handling. invoke
 * reads the MediaSet bound to the holder passed as the first argument and hands it to
 * MediaSetGridFragment.handleMediaSetLongClick; it returns false when the holder has no element.
 * Every kind value takes this same path, and the second argument is ignored.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function2;
import app.media2.MediaSet;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;

/**
 * Callback for touch events on media set items of a {@link MediaSetGridFragment}.
 */
public final class MediaSetClickHandler implements Function2 {
    /**
     * MediaSetGridAdapter builds its long-click listener with kind 0.
     */
    public final int kind;
    public final MediaSetGridFragment fragment;

    public MediaSetClickHandler(MediaSetGridFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
        case 0: {
            BindingHolder tsv = (TouchableViewHolder) p1;
            MediaSet item = (MediaSet) tsv.element;
            if (item != null) {
                return MediaSetGridFragment.handleMediaSetLongClick(this.fragment, item);
            }

            return false;
        }
        default: {
            BindingHolder tsv = (TouchableViewHolder) p1;
            MediaSet item = (MediaSet) tsv.element;
            if (item != null) {
                return MediaSetGridFragment.handleMediaSetLongClick(this.fragment, item);
            }
            else
                return false;
        }
        }
    }

}
