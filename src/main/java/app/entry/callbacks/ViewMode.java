package app.entry.callbacks;

/**
 * The screens of the entry activity, kept on its view mode stack. The first three are the pager
 * pages (ENTRY_MEDIA_GRID, MEDIA_SET_GRID and EXPLORE, pager positions 0 to 2). Callers index
 * per-screen arrays by ordinal: ordinal 5 is the filmstrip, and ordinals 2, 3, 6 and 7 are the
 * screens pushed over the pager that draw their own container background. Names are read with
 * valueOf from the "view_mode" intent extra.
 */
public enum ViewMode {
    /**
     * Callers index arrays by ordinal and read names with valueOf, so do not reorder or rename
     * these constants.
     */
    ENTRY_MEDIA_GRID,
    MEDIA_SET_GRID,
    MEDIA_SET_MEDIA_GRID,
    FACE_GROUP_MEDIA_SET_GRID,
    EXPLORE,
    MEDIA_SET_FILMSTRIP,
    SCENE_GROUP_MEDIA_SET_GRID,
    MEDIA_SEARCH
}
