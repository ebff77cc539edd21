package com.taltato.gallery.fragment;

/**
 * How a grid cell is sized in the media grid: NONE for a normal cell, BOTH for a cell that spans
 * more than one line (only some view modes use it).
 */
public enum DisplayMode {
    /**
     * NONE is declared first, so its ordinal is 0.
     */
    NONE,
    BOTH
}
