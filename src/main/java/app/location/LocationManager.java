package app.location;

import app.core.ComponentContract;
import app.event.AppPrefs;

/**
 * Event keys are reached through LocationManager.events.
 */
public interface LocationManager extends ComponentContract {
    // Static "companion" used as LocationManager.events
    LocationEvents events = LocationEvents.INSTANCE;

    // The event keys, also reached directly through the interface.
    AppPrefs locationNameAddedEvent = LocationEvents.locationNameAddedEvent;
    AppPrefs locationNameRemovedEvent = LocationEvents.locationNameRemovedEvent;
}
