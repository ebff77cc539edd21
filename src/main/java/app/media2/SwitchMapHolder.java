package app.media2;

import app.category.MediaCategory;

/** Lookup table used by switches over {@link MediaCategory}. */
public abstract class SwitchMapHolder {
    /**
     * Indexed by MediaCategory ordinal. Entries that are never set stay 0, which a switch sends to its
     * default branch.
     */
    public static final int[] $SwitchMap$app$category$MediaCategory;

    static {
        int[] map = new int[MediaCategory.values().length];
        // Guards against the MediaCategory constant being absent at run time, in which case the
        // map is left at 0.
        try {
            map[MediaCategory.INTERNAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$category$MediaCategory = map;
    }
}
