package app.collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Bound to the application's started-activity count: opens the thread monitor's appActive gate
 * while the count is above 0 and closes it otherwise. The fourth argument is the new value.
 */
public final class StartupStateListener implements Function4 {

    @Override
    public Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        // A count of 0 or less closes the gate, and block() calls then wait until an activity
        // starts.
        if (((Number) newValue).intValue() > 0) {
            ThreadMonitorState.appActive.open();
        } else {
            ThreadMonitorState.appActive.close();
        }
        return Unit.INSTANCE;
    }
}
