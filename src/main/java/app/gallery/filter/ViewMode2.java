package app.gallery.filter;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * The grid's view modes. Callers index their per-mode arrays by ordinal and switch on it: 0 to 3
 * are the plain grids from the largest cells to the smallest, 4 and 5 the day groups, 6 and 7 the
 * month groups, and 8 the year list. The order must not change.
 */
public enum ViewMode2 {
    /**
     * Ordinals are stored in per-mode arrays and switched on, so no constant may be reordered,
     * renamed into another slot or removed.
     */
    PLAIN_LARGER,
    PLAIN,
    PLAIN_SMALLER,
    PLAIN_SMALLEST,
    DAY_LARGER,
    DAY,
    MONTH,
    MONTH_SMALLER,
    YEAR;

    /** Number of view modes, the length of the per-mode arrays. */
    public static final int VIEW_MODE_COUNT = 9;

    /**
     * Kept equal to VIEW_MODE_COUNT. Both must match the constant list.
     */
    public static final int COUNT = VIEW_MODE_COUNT;

    public static final EnumEntries<ViewMode2> ENTRIES = Preconditions.enumEntries(values());
    /** ENTRIES under the name that other callers use. */
    public static final EnumEntries<ViewMode2> entries = ENTRIES;
}
