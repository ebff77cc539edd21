package app.location;

import app.core.ComponentContract;

/**
 * Event keys are reached through LocationManager.events.
 */
public interface LocationManager extends ComponentContract {
    // Static "companion" used as LocationManager.events
    LocationEvents events = LocationEvents.INSTANCE;
}
