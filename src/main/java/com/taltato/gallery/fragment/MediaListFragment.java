/*
 * Base for fragments with a MediaListViewModel. It declares a property scope chained to
 * MediaFragment's scope and resolves a MediaSetState component through a LazyComponent created in
 * the constructor, read back by getMediaSetState.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaListViewModel;

import app.core.LazyComponent;
import app.media2.MediaSetState;
import app.property.ChainedPropertyRef;

public abstract class MediaListFragment<TViewModel extends MediaListViewModel> extends MediaFragment<TViewModel> {
    public static final ChainedPropertyRef mediaListScope = new ChainedPropertyRef(MediaFragment.mediaScope);
    public final LazyComponent viewModelDelegate;

    public MediaListFragment(Class cls) {
        super(cls);
        this.viewModelDelegate = new LazyComponent(MediaSetState.class, false, null);
    }

    public final MediaSetState getMediaSetState() {
        return (MediaSetState) this.viewModelDelegate.getValue();
    }
}
