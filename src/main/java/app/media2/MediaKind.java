package app.media2;

/**
 * Processing state of a media item: NONE when complete, otherwise who is still writing it (a
 * pending media store row, classed by owner package).
 */
public enum MediaKind {
    /**
     * MediaSet2 admits only ordinals 0 and 2 (NONE and PROCESSING_BY_GALLERY), so reordering
     * changes which media enter sets.
     */
    NONE,
    PROCESSING_BY_CAMERA,
    PROCESSING_BY_GALLERY,
    PROCESSING_BY_OTHER_APP
}
