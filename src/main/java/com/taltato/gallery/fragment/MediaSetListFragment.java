package com.taltato.gallery.fragment;

import app.property.ChainedPropertyRef;

import com.taltato.gallery.lifecycle.MediaSetListViewModel;

public abstract class MediaSetListFragment<TViewModel extends MediaSetListViewModel> extends
        MediaSetFragment<TViewModel> {
    public static final ChainedPropertyRef SORT_KEY;

    static {
        // This sort key is chained from the media set id property.
        SORT_KEY = new ChainedPropertyRef(mediaSetIdProperty,
                MediaSetListViewModel.DEFAULT_LOGGER_TAG_HOLDER);
    }

    public MediaSetListFragment(Class<TViewModel> viewModelClass) {
        super(viewModelClass);
    }

    /**
     * Called when the media set list of the view-model changes: once the list has been delivered
     * the screen can report its layout as ready to its host.
     */
    public void updateMediaSetListStatus() {
        scheduleLayoutReady();
    }
}
