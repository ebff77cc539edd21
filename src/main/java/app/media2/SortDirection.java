package app.media2;

/**
 * Order of a MediaComparator.
 */
public enum SortDirection {
    /**
     * ASCENDING is ordinal 0 and DESCENDING ordinal 1.
     */
    ASCENDING,
    DESCENDING
}
