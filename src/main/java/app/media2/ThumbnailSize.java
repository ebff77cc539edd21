package app.media2;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * Thumbnail sizes from smallest to largest. The order matters: callers compare sizes, index arrays
 * by ordinal, and the thumbnail provider's URI match codes are these ordinals.
 */
public enum ThumbnailSize {
    /**
     * Inserting a size shifts every later ordinal, and with it the provider's match codes and any
     * array indexed by ordinal.
     */
    SMALL_GRID_CELL_OUTER,
    GRID_CELL_OUTER,
    LARGE_GRID_CELL_OUTER,
    SMALL_SCREEN_INNER,
    SCREEN_INNER,
    EMBEDDED;

    /**
     * Declared before COUNT, which reads it while the class initialises.
     */
    public static final EnumEntries<ThumbnailSize> ENTRIES = Preconditions.enumEntries(values());

    // Number of sizes, for arrays indexed by ordinal.
    public static final int COUNT = ENTRIES.size();
}
