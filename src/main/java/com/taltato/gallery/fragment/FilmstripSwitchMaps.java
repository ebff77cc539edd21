package com.taltato.gallery.fragment;

import app.gallery.ui.VideoState;

/**
 * Table that maps video states to switch case numbers for the filmstrip. An entry left at 0 falls
 * through to the default case.
 */
public abstract class FilmstripSwitchMaps {
    /** Indexed by VideoState ordinal: PLAYING is case 1 (mute applies, the item offers pause). */
    public static final int[] $SwitchMap$ui$MediaDetailsState;

    static {
        // Sized by values() so every state's ordinal is in range; states not set here keep 0.
        int[] videoStateMap = new int[VideoState.values().length];
        videoStateMap[VideoState.PLAYING.ordinal()] = 1;
        $SwitchMap$ui$MediaDetailsState = videoStateMap;
    }
}
