package app.media2;

import app.status.Status;

/** Lookup table used by switches over {@link Status}. */
public abstract class SwitchMapHolder {
    /**
     * Indexed by Status ordinal. Entries that are never set stay 0, which a switch sends to its
     * default branch.
     */
    public static final int[] $SwitchMap$app$status$Status;

    static {
        int[] map = new int[Status.values().length];
        // Guards against the Status constant being absent at run time, in which case the map is
        // left at 0.
        try {
            Status status = Status.UNKNOWN;
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$status$Status = map;
    }
}
