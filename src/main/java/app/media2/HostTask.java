/*
 * Runs one of three deferred actions on a MediaSet2, chosen by the integer type fixed at
 * construction: store freshly read details, leave cached state, or notify listeners that the set's
 * media was invalidated.
 */
package app.media2;

import app.event.EventDispatcher;
import app.event.AppPrefs;
import app.event.ListChangeInfo;
import app.event.LookUpList;

public final class HostTask implements Runnable {
    public final int taskType;
    public final MediaSet2 host;

    public HostTask(MediaSet2 mediaSet2, int i) {
        this.taskType = i;
        this.host = mediaSet2;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            // Type 0 reads the details and stores them under informationKey; a closed set is
            // skipped, so nothing is written into it after close.
            case 0:
                MediaSet2 mediaSet = this.host;
                if (!mediaSet.closed.get()) {
                    MediaSet details = mediaSet.getDetails();
                    mediaSet.propertyStore.updateValue(MediaSet2.informationKey, details);
                    break;
                }
                break;
            case 1:
                MediaSet2 owner = this.host;
                // Type 1 clears the cached-state flag only while it is set and the set is not
                // drained; in any other state the flag stays as it is.
                if (owner.usingCachedState && !owner.isDrained()) {
                    owner.setUsingCachedState(false);
                }
                break;
            default:
                EventDispatcher eventDispatcher = this.host.eventBus;
                AppPrefs event = MediaSet2.mediaInvalidatedEvent;
                app.protobuf.Preconditions.y(eventDispatcher);
                // Any other type dispatches to the listener list registered under the invalidation
                // event's id; when no list is registered, nothing is sent.
                LookUpList lookUpList = (LookUpList) eventDispatcher.listeners.get(event.id, null);
                if (lookUpList != null) {
                    eventDispatcher.dispatch(lookUpList, ListChangeInfo.DEFAULT);
                    break;
                }
                break;
        }
    }
}
