package app.collection;

/**
 * Kind of a list change. The "-ING" kinds are sent before the list changes, the "-ED" kinds
 * after; RESET means the whole list was replaced. Ordinals are relied upon by switches over
 * {@code type.ordinal()}: 0 ADDED, 1 REMOVING, 2 REMOVED, 3 MOVING, 4 MOVED, 5 REPLACING,
 * 6 REPLACED, 7 RESET.
 */
public enum ItemChange {
    /**
     * Inserting or reordering constants shifts the ordinals the switches rely on, so new kinds go
     * at the end.
     */
    ADDED,
    REMOVING,
    REMOVED,
    MOVING,
    MOVED,
    REPLACING,
    REPLACED,
    RESET
}
