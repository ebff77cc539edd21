/*
 * Runs one bounded batch of the manager's background location work and asks the manager to
 * schedule more while work remains. Mode 0 drains pendingMediaInfos, splits each media's addresses
 * into level names and files the media under those names in the per-level maps, posting an event
 * when a name gets its first media. Any other mode drains the addressesByMedia queue while the
 * network is available, resolving addresses for media that still need them. Both passes reuse
 * buffers owned by the manager and read the application locale property.
 */
package app.location;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.PrioritizedMediaMap;
import app.protobuf.ObjectPools;

import android.location.Address;
import android.os.Trace;
import android.util.Log;

import app.util.StringFormatter;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.location.LocationManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class LocationDispatchTask implements Runnable {
    public final int mode;
    public final LocationManagerImpl manager;

    public LocationDispatchTask(LocationManagerImpl manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }
    @Override
    public final void run() {
        String sectionTitle = "LM dispatch media";
        if (mode == 0) {
            LocationManagerImpl impl = manager;
            final HashMap<MediaKey, MediaInfo2> pending = impl.pendingMediaInfos;
            // Returning early keeps the do-while below valid, as its first next() needs at least
            // one entry.
            if(pending.isEmpty()) {
                return;
            }
            Object locale = impl.requireApplication().getProperty(GalleryApplication.localeProperty);
            Iterator<Map.Entry<MediaKey, MediaInfo2>> iterator = pending.entrySet().iterator();
            final int[] index = new int[] { 0 };
            final ArrayList<Address> addressBuffer = impl.addressBuffer;
            final ArrayList<String> indexKeyBuffer = impl.indexKeyBuffer;
            Trace.beginSection(sectionTitle);
            try {
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag(impl.getComponentName()), "dispatchMediaByLocationNames, start dispatching media");
                }

                do {
                    Map.Entry<MediaKey, MediaInfo2> entry = iterator.next();
                    MediaKey key = entry.getKey();
                    MediaInfo2 val = entry.getValue();
                    // The entry leaves the pending map before processing, so a media is dispatched
                    // once per queuing even when it yields no address.
                    iterator.remove();
                    if (impl.getAddressesFromMediaExtrasOrNull(val, (Locale) locale, addressBuffer) && !addressBuffer.isEmpty()) {
                        int size = addressBuffer.size();
                        for (int i = 0; i < size; i++) {
                            Address address = addressBuffer.get(i);
                            // The j-th kept name goes to levelMaps[j], and capping at the number
                            // of levels keeps j inside the array; e.g. names [Country, City] file
                            // the media under Country at level 0 and City at level 1.
                            int nameCount = LocationAddresses.getAddressLevelNames(address, impl.levelMaps.length, indexKeyBuffer);
                            int j = 0;
                            while (j < nameCount) {
                                Object k2 = indexKeyBuffer.get(j);
                                String locationName = (String) k2;
                                HashMap<MediaKey, MediaInfo2> locationMap = (HashMap) impl.levelMaps[j].get(locationName);
                                // A new name gets a pooled map, and when this media is the first
                                // in its group the added event is posted.
                                if (locationMap == null) {
                                    locationMap = ObjectPools.obtainMap();
                                    impl.levelMaps[j].put(locationName, locationMap);
                                }
                                locationMap.put(key, val);
                                if (locationMap.size() == 1) {
                                    impl.postEvent(LocationEvents.locationNameAddedEvent, new LocationNameEvent(locationName));
                                }
                                j++;
                            }
                            // The name buffer is cleared per address and the address buffer per
                            // media, since both are shared across iterations and across runs.
                            indexKeyBuffer.clear();
                        }
                        addressBuffer.clear();
                    } else {
                        int j = 0;
                        int levelCount = impl.levelMaps.length;
                        while (j < levelCount) {
                            Iterator<HashMap<MediaKey, MediaInfo2>> iterator2 = impl.levelMaps[j].values().iterator();
                            while (iterator2.hasNext()) {
                                Object next2 = iterator2.next();
                                HashMap<MediaKey, MediaInfo2> mediaMap = (HashMap) next2;
                                mediaMap.remove(key);
                            }
                            j++;
                        }
                    }
                    // index counts media handled in this run; at MAX_GEOCODE_QUEUE_SIZE the loop
                    // stops, e.g. with a limit of 2 and 3 pending, one entry waits for the next
                    // scheduled run.
                    int count = index[0] + 1;
                    index[0] = count;
                    if (count >= LocationManagerImpl.MAX_GEOCODE_QUEUE_SIZE) {
                        break;
                    }
                } while (iterator.hasNext());

                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag(impl.getComponentName()), "dispatchMediaByLocationNames, complete dispatching media, " + pending.size() + " remains");
                }
            } finally {
                Trace.endSection();
            }
            // Leftover entries trigger another scheduling request; otherwise completion is logged
            // at debug priority.
            if (!pending.isEmpty()) {
                impl.scheduleBackgroundTasks();
            } else {
                Log.println(3, TaskUtils.galleryTag(impl.getComponentName()), "dispatchMediaByLocationNames, all media dispatched");
            }
            return;
        }
        LocationManagerImpl impl = this.manager;
        if (impl.addressesByMedia.mediaMap.isEmpty()) {
            return;
        }
        // Without network nothing is polled or rescheduled; LocationChangeHandler schedules work
        // again on reconnect.
        if (impl.networkAvailable) {
            // prepareCount bounds the batch, e.g. with 7 queued and a limit of 5, five media are
            // taken.
            int prepareCount = Math.min(impl.addressesByMedia.mediaMap.size(), LocationManagerImpl.MAX_GEOCODE_BATCH_SIZE);
            StringFormatter.beginCountSection(prepareCount, "LM prepare media addresses [", "]", "sectionName");
            try {
                if(LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag(impl.getComponentName()), "prepareMediaAddresses, start preparing addresses of " + prepareCount + " media");
                }
                Object locale = impl.requireApplication().getProperty(GalleryApplication.localeProperty);
                while (true) {
                    PrioritizedMediaMap addressesByMedia = impl.addressesByMedia;
                    Object media = null;
                    // Skip queued entries that were already replaced or removed from the map
                    while (true) {
                        Object polled = addressesByMedia.queue.poll();
                        if (polled == null) {
                            break;
                        }
                        // The callback derives the map key from the queued object, and the
                        // two-argument remove succeeds only while the map still holds this same
                        // object under that key.
                        Object key = addressesByMedia.callback.invoke(polled);
                        if (addressesByMedia.mediaMap.remove(key, polled)) {
                            media = polled;
                            break;
                        } 
                    }
                    MediaInfo2 val = (MediaInfo2)media;
                    if (val == null) {
                        break;
                    }
                    // The budget drops for every media taken, even when no address is needed, so
                    // skipped media still use up the batch.
                    prepareCount--;
                    if (impl.isAddressNeeded(val, (Locale) locale)) {
                        // Mask 6 includes bit value 2, so the null token becomes EMPTY; the
                        // returned Task is not kept.
                        LocationAddresses.resolveMediaLocation(impl, val, null, 6);
                    }
                    if (prepareCount <= 0) {
                        break;
                    }
                }
                if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag(impl.getComponentName()), "prepareMediaAddresses, complete preparing addresses of media, " + impl.addressesByMedia.mediaMap.size() + " remains");
                }
                
            } finally {
                Trace.endSection();
            }
            // As in mode 0, leftovers lead to another scheduling request.
            if (!impl.addressesByMedia.mediaMap.isEmpty()) {
                impl.scheduleBackgroundTasks();
            } else {
                Log.println(3, TaskUtils.galleryTag(impl.getComponentName()), "prepareMediaAddresses, all addresses of media prepared");
            }

        }
    }
}
