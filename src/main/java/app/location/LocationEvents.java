package app.location;

import app.collection.FlagShifter;
import app.core.SharedInstances;
import app.event.AppPrefs;
import app.property.ChainedPropertyRef;

import java.util.concurrent.atomic.AtomicLong;

public final class LocationEvents {
    public static final LocationEvents INSTANCE = new LocationEvents();
    public static final AppPrefs locationNameAddedEvent;
    public static final AppPrefs locationNameRemovedEvent;

    static {
        // A chained ref takes the first flag bit after those the pool has handed out; the bit is
        // not kept, as the events of this class need none.
        ChainedPropertyRef parent = SharedInstances.pool;
        new ChainedPropertyRef(parent).nextId();
        locationNameAddedEvent = new AppPrefs(LocationManager.class, "LocationNameWithMediaAdded");
        locationNameRemovedEvent = new AppPrefs(LocationManager.class, "LocationNameWithMediaRemoved");
    }
}
