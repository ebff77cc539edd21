package app.media2;

/**
 * The time a MediaComparator orders media by; MediaComparator maps the constants by ordinal.
 */
public enum SortKey {
    /**
     * Ordinal 0; reordering changes which time MediaComparator reads.
     */
    EXPIRATION_TIME,
    LAST_MODIFIED_TIME,
    TAKEN_TIME
}
