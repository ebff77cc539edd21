package app.gallery.filter;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * Layout of the album (media set) list: GRID (ordinal 0) is the spanned grid, LIST (ordinal 1)
 * the linear list. Callers index per-mode arrays by ordinal.
 */
public enum ViewMode {
    GRID,
    LIST;

    /**
     * Must equal the number of constants above, because per-mode arrays are sized by it.
     */
    public static final int COUNT = 2;

    public static final EnumEntries<ViewMode> ENTRIES = Preconditions.enumEntries(values());
}
