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
        // Copies the pool's counter and updates only the copy; the shared value stays as it was.
        ChainedPropertyRef parent = SharedInstances.pool;
        AtomicLong max = new AtomicLong(((AtomicLong) parent.value).get());
        max.getAndUpdate(new FlagShifter());
        locationNameAddedEvent = new AppPrefs(LocationManager.class, "LocationNameWithMediaAdded");
        locationNameRemovedEvent = new AppPrefs(LocationManager.class, "LocationNameWithMediaRemoved");
    }
}
