package app.gallery.ui;

/**
 * How a media view places its picture: fitted inside the viewport (0), filling it (1), or at the
 * user's own zoom and pan (2). MediaView switches on these ordinals.
 */
public enum MediaViewMode {
    /**
     * Reordering these constants changes which placement each MediaView case applies.
     */
    FIT_INNER,
    FIT_OUTER,
    MANUAL
}
