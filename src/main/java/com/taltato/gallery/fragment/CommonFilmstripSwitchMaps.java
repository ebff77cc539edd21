package com.taltato.gallery.fragment;

import app.gallery.ui.MediaDetailsState;

/**
 * Table that maps details-panel states to switch case numbers for the filmstrip. An entry left at
 * 0 falls through to the default case.
 */
public abstract class CommonFilmstripSwitchMaps {
    /** Indexed by MediaDetailsState ordinal: CLOSED is case 2 (media controls may show). */
    public static final int[] $SwitchMap$com$nothing$gallery$fragment$SlideDirection;

    static {
        // Sized to the enum so every ordinal has an entry; all but CLOSED stay 0 and take the
        // default case.
        int[] detailsStateMap = new int[MediaDetailsState.values().length];
        detailsStateMap[MediaDetailsState.CLOSED.ordinal()] = 2;
        $SwitchMap$com$nothing$gallery$fragment$SlideDirection = detailsStateMap;
    }
}
