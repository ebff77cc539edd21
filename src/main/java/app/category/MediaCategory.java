package app.category;

/**
 * Storage a media item lives on, as worked out from its directory: INTERNAL for the device's
 * own storage, UNKNOWN when the directory cannot be placed.
 */
public enum MediaCategory {
    UNKNOWN,
    INTERNAL
}
