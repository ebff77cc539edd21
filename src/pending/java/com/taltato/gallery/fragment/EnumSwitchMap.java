/*
 * Builds, once in the static initializer, lookup tables that map enum ordinals to 1-based switch
 * labels. Each assignment sits in its own try, so a NoSuchFieldError leaves that slot at 0 and the
 * rest filled.
 */
package com.taltato.gallery.fragment;

import ui.AvailabilityState;
import ui.OpenState;

public abstract class EnumSwitchMap {
    /**
     * Indexed by OpenState ordinal: ordinal 1 gives 1, ordinal 0 gives 2, and any other ordinal
     * gives 0, which matches no label.
     */
    public static final int[] $SwitchMap$com$nothing$gallery$fragment$ContentMode;

    static {
        // Ordinals 0 to 4 map to labels 1 to 5, so ContentMode needs at least five constants for
        // this block to finish.
        int[] iArr = new int[ContentMode.values().length];
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentMode mode = ContentMode.DEFAULT;
            iArr[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentMode mode = ContentMode.DEFAULT;
            iArr[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentMode mode = ContentMode.DEFAULT;
            iArr[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ContentMode mode = ContentMode.DEFAULT;
            iArr[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        int[] iArr2 = new int[OpenState.values().length];
        try {
            iArr2[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            OpenState state = OpenState.CLOSED;
            iArr2[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Only this table is published; the other two are built and dropped.
        $SwitchMap$com$nothing$gallery$fragment$ContentMode = iArr2;
        // Ordinals 3, 5 and 4 map to labels 1, 2 and 3, which needs at least six AvailabilityState
        // constants.
        int[] iArr3 = new int[AvailabilityState.values().length];
        try {
            iArr3[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AvailabilityState state = AvailabilityState.UNAVAILABLE;
            iArr3[5] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AvailabilityState state = AvailabilityState.UNAVAILABLE;
            iArr3[4] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
