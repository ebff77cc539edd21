package app.media2;

import com.taltato.gallery.media.MediaSource;

import app.core.ComponentContract;
import app.core.SharedInstances;
import app.events.ServiceRegistry;
import app.property.ChainedPropertyRef;
import app.property.PropertyKey;

/**
 * Shared keys and events for media sources: added, removed and updated events plus the
 * IsSynchronizing state.
 */
public final class MediaSourceEvents {
    public static final MediaSourceEvents INSTANCE = new MediaSourceEvents();
    public static final ChainedPropertyRef prefs;
    public static final long addedKey;
    public static final long removedKey;
    public static final long updatedKey;
    public static final ServiceRegistry mediaAddedEvent;
    public static final ServiceRegistry mediaRemovedEvent;
    public static final ServiceRegistry mediaUpdatedEvent;
    public static final PropertyKey synchronizingState;

    static {
        ComponentContract.DEFAULT.getClass();
        ChainedPropertyRef pool = SharedInstances.pool;
        prefs = new ChainedPropertyRef(pool);
        // The ids come from the same pool in sequence, so reordering these three lines changes
        // which id each key gets.
        addedKey = prefs.nextId();
        removedKey = prefs.nextId();
        updatedKey = prefs.nextId();
        Object defaultRegistry = ServiceRegistry.DEFAULT;
        mediaAddedEvent = new ServiceRegistry(MediaSource.class, "MediaAdded");
        mediaRemovedEvent = new ServiceRegistry(MediaSource.class, "MediaRemoved");
        mediaUpdatedEvent = new ServiceRegistry(MediaSource.class, "MediaUpdated");
        Object noneKey = PropertyKey.NONE;
        // IsSynchronizing starts out false.
        synchronizingState = new PropertyKey(MediaSource.class, "IsSynchronizing", Boolean.FALSE, 48);
    }
}
