package app.location;

import app.media2.PooledMediaSet;

import com.taltato.gallery.location.LocationManagerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Hands the media manager's change events to the location manager; kind picks the event: 0 media
 * added, 1 media removed, 2 media updated.
 */
public final class LocationCallbackAdapter implements Function2 {
    public final int kind;
    public final LocationManagerImpl manager;

    /**
     * kind is not checked; only 0 and 1 differ from the update case.
     */
    public LocationCallbackAdapter(LocationManagerImpl manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object sender, Object e) {
        // e must be a PooledMediaSet; sender is not used.
        PooledMediaSet batch = (PooledMediaSet) e;
        switch (this.kind) {
            case 0:
                // New media are queued for a lookup or indexed; nothing was indexed for them yet.
                this.manager.updateMediaInfos(batch, false);
                break;
            case 1:
                // Removed media leave the queues and the name indexes.
                this.manager.cleanUpMediaInfos(batch);
                break;
            // Any kind other than 0 and 1 is treated as an update.
            default:
                // Updated media are first un-indexed from their previous information.
                this.manager.updateMediaInfos(batch, true);
                break;
        }
        return Unit.INSTANCE;
    }
}
