package app.media2;

/**
 * How the media source runs its first synchronization: the first two query the entry (Photos
 * tab) set's media first, so that tab fills before the rest; the last syncs all media in one
 * pass. Stored by name in the preferences.
 */
public enum LayoutMode {
    /** The entry set's media first, then the rest. */
    DEFAULT,
    /** The entry set's media first, and the rest only when another set needs it. */
    ENTRY_MEDIA_SET_FIRST,
    /** All media in one pass. */
    ALL_MEDIA
}
