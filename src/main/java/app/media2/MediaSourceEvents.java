/*
 * A static holder of media-source event identifiers, built once in the static initializer. It
 * holds three ids drawn in turn from a ChainedPropertyRef over SharedInstances.pool, three
 * AppPrefs events for added, removed and updated media on MediaSource, and a synchronizing-state
 * PropertyKey whose default is false. The order of the nextId calls decides which id each key
 * field holds.
 */
package app.media2;

import com.taltato.gallery.media.MediaSource;

import app.core.ComponentContract;
import app.core.SharedInstances;
import app.event.AppPrefs;
import app.property.ChainedPropertyRef;
import app.property.PropertyKey;

public final class MediaSourceEvents {
    public static final MediaSourceEvents INSTANCE = new MediaSourceEvents();
    public static final ChainedPropertyRef prefs;
    public static final long addedKey;
    public static final long removedKey;
    public static final long updatedKey;
    /** Sync flag: synchronize the media even while a full synchronization is pending. */
    public static final long FLAG_FORCE_SYNC;
    /** Sync flag: synchronize the media ahead of the others. */
    public static final long FLAG_HIGH_PRIORITY;
    public static final AppPrefs mediaAddedEvent;
    public static final AppPrefs mediaRemovedEvent;
    public static final AppPrefs mediaUpdatedEvent;
    public static final PropertyKey synchronizingState;

    static {
        ComponentContract.DEFAULT.getClass();
        ChainedPropertyRef pool = SharedInstances.pool;
        prefs = new ChainedPropertyRef(pool);
        addedKey = prefs.nextId();
        removedKey = prefs.nextId();
        updatedKey = prefs.nextId();
        // The two sync flags draw no ids of their own: FLAG_FORCE_SYNC equals removedKey and
        // FLAG_HIGH_PRIORITY equals updatedKey.
        FLAG_FORCE_SYNC = removedKey;
        FLAG_HIGH_PRIORITY = updatedKey;
        mediaAddedEvent = new AppPrefs(MediaSource.class, "MediaAdded");
        mediaRemovedEvent = new AppPrefs(MediaSource.class, "MediaRemoved");
        mediaUpdatedEvent = new AppPrefs(MediaSource.class, "MediaUpdated");
        synchronizingState = new PropertyKey(MediaSource.class, "IsSynchronizing", Boolean.FALSE, 48);
    }
}
