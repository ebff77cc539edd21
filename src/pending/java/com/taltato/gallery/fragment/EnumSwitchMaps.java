/*
 * Static lookup tables, built once at class load, that map enum slots to small case numbers read
 * by switch statements; a slot left unset reads 0.
 */
package com.taltato.gallery.fragment;

import app.gallery.filter.FilterType;
import app.gallery.filter.FilterTypeCompanion;
import app.gallery.ui.PanelState;

import com.taltato.gallery.media.MediaSetType;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$app$panel$PanelState;

    static {
        // Sized to the PanelState constants. Slots 3, 0 and 1 get 1, 2 and 3, and only this table
        // is published in the field.
        int[] stateMap = new int[PanelState.values().length];
        try {
            stateMap[3] = 1;
        } catch (NoSuchFieldError e) {}
        // Each assignment sits in its own try, so a NoSuchFieldError leaves just that slot at 0
        // and the other slots still fill.
        try {
            PanelState expanded = PanelState.EXPANDED;
            stateMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PanelState expanded = PanelState.EXPANDED;
            stateMap[1] = 3;
        } catch (NoSuchFieldError e) {}
        int[] mediaSetTypeMap = new int[MediaSetType.values().length];
        try {
            mediaSetTypeMap[MediaSetType.DIRECTORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$panel$PanelState = stateMap;
        int[] filterTypeMap = new int[FilterType.values().length];
        try {
            filterTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FilterTypeCompanion companion = FilterType.Companion;
            filterTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
