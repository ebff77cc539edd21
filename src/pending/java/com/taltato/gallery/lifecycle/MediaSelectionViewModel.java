package com.taltato.gallery.lifecycle;

import Y3.MediaGridViewMode;

/**
 * Selection grid that always starts in day mode and never stores a change of view mode.
 */
public final class MediaSelectionViewModel extends MediaSetMediaGridViewModel {

    @Override
    public final boolean isPersistViewMode() {
        return false;
    }

    @Override
    public final MediaGridViewMode getDefaultViewMode() {
        return MediaGridViewMode.DAY;
    }
}
