/*
 * Records one timestamp under a key in a per-owner stats bucket, then may hand the owner to a
 * StatsDispatchTask on BackgroundExecutor. The two owner types take separate branches: kind 1
 * files an EventKey for a LoaderComponent under the subject-segmentation event type, and kind 0
 * files an EventTarget for a StatsOwner under the image-label aggregation type. In each branch,
 * run gets or creates the bucket, appends the timestamp to that key's list, reads the
 * elapsed-realtime clock, and asks the owner whether to dispatch. The owner's statsByType and
 * lastDispatchTimes maps are changed in place.
 */
package app.protobuf;

import app.stats.EventKey;
import app.api.EventType;
import app.api.LoaderComponent;
import app.api.TaskCounter;
import app.stats.TaskMap;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import mlkit.runtime.BackgroundExecutor;

/**
 * Records one timestamp for an event under a stats owner, then may start a dispatch; kind selects
 * which constructor's owner type applies.
 */
public final class EventRecordTask implements Runnable {
    /**
     * Owner and key are held as Object and cast in run according to kind, so each constructor must
     * store the types its branch expects.
     */
    public final Object target;
    public final Object key;
    public final long timestampMs;
    /**
     * Only 0 and 1 are set; any value other than 1 would run the StatsOwner branch.
     */
    public final int kind;

    public EventRecordTask(StatsOwner host, EventTarget labelType,
                    long timestampMs) {
        // Kind 0 selects the default branch in run.
        this.kind = 0;
        this.target = host;
        this.key = labelType;
        this.timestampMs = timestampMs;
    }

    /**
     * Kind 1 selects the LoaderComponent branch in run.
     */
    public EventRecordTask(LoaderComponent host, EventKey key, long timestampMs) {
        this.kind = 1;
        final EventType eventType = EventType.UNKNOWN_EVENT;
        this.target = host;
        this.key = key;
        this.timestampMs = timestampMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stats buckets are created lazily, once for each event type.
        switch (this.kind) {
            case 1:
                LoaderComponent statsOwner2 = (LoaderComponent) this.target;
                HashMap statsByType2 = statsOwner2.statsByType;
                // The bucket type is fixed for this branch, so every key recorded here shares one
                // bucket in the owner's statsByType.
                final EventType aggregatedOnDeviceSubjectSegmentationInference = EventType.AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE;
                if (!statsByType2.containsKey(aggregatedOnDeviceSubjectSegmentationInference)) {
                    TaskMap multiset = new TaskMap();
                    TaskCounter timedStats = new TaskCounter();
                    // This check always passes on a new map.
                    if (!multiset.isEmpty()) {
                        throw new IllegalArgumentException();
                    }
                    timedStats.multimap = multiset;
                    statsByType2.put(aggregatedOnDeviceSubjectSegmentationInference, timedStats);
                }
                // The bucket was ensured just above, so this lookup returns a value unless
                // statsByType is changed between the two steps.
                TaskCounter timedStats2 = (TaskCounter) statsByType2.get(aggregatedOnDeviceSubjectSegmentationInference);
                // The timestamp is boxed once, and the same Long goes into whichever list receives
                // it.
                final Long l = this.timestampMs;
                {
                    TaskMap multiset2 = timedStats2.multimap;

                    EventKey key = (EventKey) this.key;
                    Collection collection2 = (Collection) multiset2.get(key);
                    // The first timestamp for a key creates a list of capacity 3.
                    if (collection2 == null) {
                        ArrayList newLinkedList = new ArrayList(3);
                        if (!newLinkedList.add(l)) {
                            throw new AssertionError("New Collection violated the Collection spec");
                        }
                        multiset2.put(key, newLinkedList);
                    } else {
                        collection2.add(l);
                    }
                }
                // Elapsed-realtime clock, which keeps counting through sleep and is not affected
                // by wall-clock changes.
                long currentTimeMillis = SystemClock.elapsedRealtime();
                // The owner decides from the event type and the current elapsed time, presumably
                // by comparing with the time stored in lastDispatchTimes.
                if (statsOwner2.shouldDispatch(aggregatedOnDeviceSubjectSegmentationInference, currentTimeMillis)) {
                    // The dispatch time is recorded before the task is queued, so a later run does
                    // not dispatch again while this one is pending.
                    statsOwner2.lastDispatchTimes.put(aggregatedOnDeviceSubjectSegmentationInference, currentTimeMillis);
                    // The LoaderComponent branch builds the dispatch task from the owner alone,
                    // while the StatsOwner branch below passes 0 as well.
                    BackgroundExecutor.INSTANCE.execute(new StatsDispatchTask(statsOwner2));
                }
                return;

            default:
                StatsOwner statsOwner = (StatsOwner) this.target;
                HashMap statsByType = statsOwner.statsByType;
                final AggregationType aggregatedOnDeviceImageLabelDetection = AggregationType.AGGREGATED_ON_DEVICE_IMAGE_LABEL_DETECTION;
                if (!statsByType.containsKey(aggregatedOnDeviceImageLabelDetection)) {
                    DrawableCallbackAdapter histogram = new DrawableCallbackAdapter();
                    MapImpl timedStats = new MapImpl();
                    if (!histogram.isEmpty()) {
                        throw new IllegalArgumentException();
                    }
                    timedStats.multimap = histogram;
                    statsByType.put(aggregatedOnDeviceImageLabelDetection, timedStats);
                }
                // The bucket's multimap maps each EventTarget to its timestamps, and count totals
                // the stored timestamps across all keys in the bucket.
                MapImpl timedStats3 = (MapImpl) statsByType.get(aggregatedOnDeviceImageLabelDetection);
                final Long l2 = this.timestampMs;
                {
                    DrawableCallbackAdapter histogram3 = timedStats3.multimap;

                    EventTarget num = (EventTarget) this.key;
                    Collection collection = (Collection) histogram3.get(num);
                    if (collection == null) {
                        ArrayList newLinkedList2 = new ArrayList(3);
                        if (!newLinkedList2.add(l2)) {
                            throw new AssertionError("New Collection violated the Collection spec");
                        }
                        // Only this branch keeps a running count, and it counts only successful
                        // adds.
                        timedStats3.count++;
                        histogram3.put(num, newLinkedList2);
                    } else if (collection.add(l2)) {
                        timedStats3.count++;
                    }
                }
                long currentTimeMillis2 = SystemClock.elapsedRealtime();
                // The same throttle as the other branch applies, but it is keyed by the
                // image-label aggregation type, so the two branches do not share a dispatch time.
                if (statsOwner.shouldDispatch(aggregatedOnDeviceImageLabelDetection, currentTimeMillis2)) {
                    statsOwner.lastDispatchTimes.put(aggregatedOnDeviceImageLabelDetection, currentTimeMillis2);
                    BackgroundExecutor.INSTANCE.execute(new StatsDispatchTask(0, statsOwner));
                }
                return;
        }
    }
}
