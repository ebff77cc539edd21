/*
 * Event payload carrying the location name whose media group just gained its first item.
 */
package app.location;

import app.event.ListChangeInfo;

public final class LocationNameEvent extends ListChangeInfo {
    public final String locationName;

    public LocationNameEvent(String locationName) {
        this.locationName = locationName;
    }
}
