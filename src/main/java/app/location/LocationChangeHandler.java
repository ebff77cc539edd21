/*
 * Reacts to two manager events chosen by mode: mode 0 takes a new Locale as the fourth argument
 * and rebuilds location data for it, and any other mode takes a Boolean network flag there. The
 * first three arguments are not read.
 */
package app.location;

import app.util.MediaOperations;

import app.media2.MediaEvents;

import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.location.LocationManagerImpl;

import app.collection.TaskUtils;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class LocationChangeHandler implements Function4 {
    public final int mode;
    public final LocationManagerImpl manager;
    public LocationChangeHandler(LocationManagerImpl manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }
    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3, Object obj4) {
        if (mode == 0) {
            Locale loc = (Locale) obj4;
            LocationManagerImpl manager = this.manager;
            HashMap[] maps = manager.levelMaps;
            Log.println(5, TaskUtils.galleryTag(manager.getComponentName()), "Locale changed");
            Trace.beginSection("LM locale changed");
            try {
                // Every level map is cleared first, then each media is offered again through
                // MediaLocationFilter for the new locale, so it lands in the address queue or
                // pending map, and scheduled tasks rebuild the names.
                int length = maps.length;
                int i = 0;
                while (i < length) {
                    HashMap map = maps[i];
                    i++;
                    map.clear();
                }
                MediaEvents mediaMgr = (MediaEvents) manager.mediaManagerProvider.getValue();
                MediaOperations.notifyMediaSources(mediaMgr, new MediaLocationFilter(manager, loc, 1));
                manager.scheduleBackgroundTasks();
            } finally {
                Trace.endSection();
            }
            return Unit.INSTANCE;
        }
        LocationManagerImpl impl = this.manager;
        boolean available = (Boolean)obj4;
        // The flag is stored either way, because the prepare pass of the dispatch task does
        // nothing while it is false; only a reconnect schedules work.
        impl.networkAvailable = available;
        if (available) {
            Log.println(5, TaskUtils.galleryTag(impl.getComponentName()), "Network connected");
            impl.scheduleBackgroundTasks();
        }
        return Unit.INSTANCE;
    }
}
