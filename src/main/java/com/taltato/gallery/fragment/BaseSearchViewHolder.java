/*
 * Base thumbnail view holder for the search screen. It keeps a non-null reference to the owning
 * search fragment, which subclasses use for shared state such as the thumbnail factory.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import app.protobuf.Preconditions;
import app.gallery.ui.ThumbnailViewHolder;

public abstract class BaseSearchViewHolder extends ThumbnailViewHolder {
    public final MediaSearchFragment fragment;

    public BaseSearchViewHolder(MediaSearchFragment mediaSearchFragment, View view) {
        super(view);
        Preconditions.checkNotNullParameter(mediaSearchFragment, "fragment");
        this.fragment = mediaSearchFragment;
    }
}
