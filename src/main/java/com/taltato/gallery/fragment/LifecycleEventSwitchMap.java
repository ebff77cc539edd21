/*
 * Builds a lookup table, filled once when the class loads, from each Lifecycle.Event ordinal to a
 * small case number for switch statements.
 */
package com.taltato.gallery.fragment;

import androidx.lifecycle.Lifecycle;

// Maps lifecycle events to switch indices.
public abstract class LifecycleEventSwitchMap {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // Events not listed below, such as ON_DESTROY and ON_ANY, keep the default 0.
        int[] map = new int[Lifecycle.Event.values().length];
        try {
            // Each guard lets a constant missing at runtime leave its slot at 0 instead of failing
            // class initialization.
            map[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_START.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = map;
    }
}
