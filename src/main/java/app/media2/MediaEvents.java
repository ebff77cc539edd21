package app.media2;

import app.core.ComponentContract;

/**
 * Media event contract; Companion gives access to the shared event and property keys.
 */
public interface MediaEvents extends ComponentContract {
    public static final MediaSourceConstants Companion = MediaSourceConstants.INSTANCE;
    /** The same instance under the names other callers read. */
    public static final MediaSourceConstants INSTANCE = Companion;
    public static final MediaSourceConstants constants = Companion;

    // The contract's keys as the manager's Kotlin code reads them.
    public static final app.property.PropertyKey ENTRY_MEDIA_SET_OPTIONS = MediaSourceConstants.entryMediaSetOptions;
    public static final app.property.PropertyKey FIRST_SYNC_POLICY = MediaSourceConstants.firstSynchronizationPolicy;
    public static final app.property.PropertyKey IS_FIRST_SYNC_COMPLETED = MediaSourceConstants.isFirstSynchronizationCompleted;
    public static final app.event.AppPrefs MEDIA_SET_CREATED = MediaSourceConstants.mediaSetAddedEvent;
    public static final app.event.AppPrefs MEDIA_SET_DELETED = MediaSourceConstants.mediaSetRemovedEvent;

    /**
     * The key of the media a content URI (of the given MIME type) stands for, or null when no source
     * knows it.
     */
    MediaKey getMediaKeyFromUri(android.net.Uri contentUri, String mimeType);
}
