package app.media2;

/**
 * Sort direction of a media list; ordinal 0 is ascending and 1 descending.
 */
public enum SortOrder {
    /**
     * Same constant names as SortDirection, but a separate type; values do not convert between
     * them.
     */
    ASCENDING,
    DESCENDING
}
