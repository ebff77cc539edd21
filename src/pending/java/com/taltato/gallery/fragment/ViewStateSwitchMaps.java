/*
 * Builds int tables sized to PanelState, LayoutState and ExpansionState once, in the static
 * initializer, mapping ordinals to small case numbers. Each write sits in its own try that ignores
 * NoSuchFieldError, so one failing entry leaves its slot at 0 while later ones still run.
 */
package com.taltato.gallery.fragment;

import app.gallery.ui.ExpansionState;
import app.gallery.ui.LayoutState;
import app.gallery.ui.PanelState;

// Ordinal lookup tables used by switch statements over the state enums.
public abstract class ViewStateSwitchMaps {
    /**
     * Holds the LayoutState-sized table: ordinal 4 maps to 1 and every other ordinal to 0.
     */
    public static final int[] panelStateSwitchMap;

    static {
        // Ordinals 1, 2 and 0 map to 1, 2 and 3.
        int[] panelStates = new int[PanelState.values().length];
        try {
            panelStates[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelState state = PanelState.CLOSED;
            panelStates[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelState state = PanelState.CLOSED;
            panelStates[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        int[] layoutStates = new int[LayoutState.values().length];
        try {
            layoutStates[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        panelStateSwitchMap = layoutStates;
        // Ordinals 1, 0, 2 and 3 map to 1, 2, 3 and 4.
        int[] expansionStates = new int[ExpansionState.values().length];
        try {
            expansionStates[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ExpansionState state = ExpansionState.EXPANDED;
            expansionStates[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ExpansionState state = ExpansionState.EXPANDED;
            expansionStates[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ExpansionState state = ExpansionState.EXPANDED;
            expansionStates[3] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
