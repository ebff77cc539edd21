/*
 * Runs one of many small deferred actions chosen by the integer kind, with target holding the
 * object that action works on; run switches on kind and casts target to the type that case
 * expects, so a mismatched pair fails with ClassCastException only when run executes. Kinds 0 to 2
 * flush buffered latency samples per key into timing summaries and hand each resulting log event
 * to BackgroundExecutor. Kind 7 loads pending map tiles from providers into a memory cache, and
 * kind 8 trims the tile database file back under its configured size. Kind 4 scrolls a list by one
 * animation frame and reposts itself, and kind 15 retries showing the soft keyboard every 50 ms.
 * Most other kinds forward to a single call on a view, fragment, preference or API object, and any
 * kind without its own case falls to the default deferred update.
 */
package app.protobuf;

import app.drarevia.LabelEventType;
import app.drarevia.LabelKey;
import app.model.ModelComponent;
import app.drarevia.MultimapBase;
import app.drarevia.MultimapImpl;
import app.drarevia.MultimapKeys;
import app.drarevia.RandomAccessValues;
import app.drarevia.SdkVariant;
import app.drarevia.StatsParts;
import app.drarevia.StatsRecord;
import app.drarevia.TimingSummary;

import app.api.BuildType;
import app.api.CounterBase;
import app.api.CounterKeySet;
import app.api.EventType;
import app.api.LoaderComponent;
import app.api.RandomAccessEntries;
import app.api.SegmentationKey;
import app.api.StatsPayload;
import app.api.TaskCounter;
import app.api.TimingRecord;

import app.calls.CallHandle;
import mlkit.runtime.BackgroundExecutor;
import app.config.TileConfig;
import app.drag.DragHelper;
import app.gms.ApiConnection;
import app.gms.ApiRequest;
import app.gms.SignInTask;
import app.gmsapi.ApiClient;
import app.gmscommon.ConnectionOptions;
import app.gmscommon.ConnectionStatus;
import app.jobs.QueuedTask;
import app.logging.LogEvent;
import app.menu.DropDownList;
import app.menu.OverflowPresenter;
import app.util.FieldHolder;
import app.util.ModelParts;
import app.prefs.EditTextDialog;
import app.prefs.PreferenceItem;
import app.model.ChainedPropertyRef;
import app.scheduling.TaskQueue;
import app.scrollbar.FastScrollBar;
import app.sheet.SettleTracker;
import app.storage.SqlEventStore;
import app.store.EventStore;
import app.taskutil.TaskCleanup;
import app.tilecache.TileMemoryCache;
import app.tileindex.TileIndexIterator;
import app.tileindex.TileIndexSet;
import app.tileproviders.ProviderUnavailableException;
import app.tileproviders.SourceTileProvider;
import app.tileproviders.TileDatabase;
import app.tileproviders.TileProvider;
import app.tilesources.OnlineTileSource;
import app.tilesources.TileSource;
import app.ui.DeferredUpdater;
import app.upload.UploadWorker;
import app.views.ViewRegistry;
import app.widget.ListAutoScroller;
import app.widget.ScrollRamp;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.WeakHashMap;

public final class TaskRunner implements Runnable {
    /**
     * Selects the case in run; it must agree with the runtime type of target, which each case
     * casts without checking.
     */
    public final int kind;
    /**
     * The object the chosen action reads and changes; for kind 4 this same runner is posted again
     * on its view, so the pairing carries over across frames.
     */
    public final Object target;

    /**
     * Accepts any kind with any target; nothing is validated here, so callers must pair them the
     * way run expects.
     */
    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 1, the image-label latency flush, and stores only the component as target.
     */
    public TaskRunner(ModelComponent component, ConnectionOptions options) {
        this.kind = 1;
        LabelEventType eventType = LabelEventType.UNKNOWN_EVENT;
        this.target = component;
    }

    /**
     * Fixes kind 2, the subject segmentation latency flush for a LoaderComponent.
     */
    public TaskRunner(LoaderComponent loaderComponent) {
        this.kind = 2;
        EventType eventType = EventType.UNKNOWN_EVENT;
        this.target = loaderComponent;
    }

    /**
     * Takes the value in field f and replaces it with LiveData.k while holding the monitor of
     * field a, so the read and reset happen as one step for other code locking a; e is then called
     * with the taken value after the lock is released.
     */
    private final void dispatchPendingValue() {
        Object pending;
        synchronized (((androidx.lifecycle.LiveData) this.target).a) {
            pending = ((androidx.lifecycle.LiveData) this.target).f;
            ((androidx.lifecycle.LiveData) this.target).f = androidx.lifecycle.LiveData.k;
        }
        ((androidx.lifecycle.LiveData) this.target).e(pending);
    }

    /**
     * Fixes kind 27 and keeps the CallHandle as target.
     */
    public TaskRunner(ApiRequest request, CallHandle handle) {
        this.kind = 27;
        this.target = handle;
    }

    @Override
    public final void run() {
        // Each case returns, loops or throws on its own; none falls through into the next.
        switch (this.kind) {
            // Flushes every key buffered under AGGREGATED_ON_DEVICE_IMAGE_LABEL_DETECTION: each
            // key's samples are sorted, summarised as mean and percentiles, wrapped in one
            // LogEvent and posted to BackgroundExecutor, and afterwards the whole bucket is
            // removed.
            case 0: {
                StatsOwner owner = (StatsOwner) this.target;
                HashMap latencies = owner.pendingLatencies;
                AggregationType aggregationType = AggregationType.AGGREGATED_ON_DEVICE_IMAGE_LABEL_DETECTION;

                MapImpl multimap = (MapImpl) latencies.get(aggregationType);
                // With no bucket for this type the case returns without logging or touching the
                // map.
                if (multimap != null) {
                    MapBase base = (MapBase) multimap;
                    MediaItemBase keys = base.keys;
                    // The key view is built on first use and cached in base.keys, so later flushes
                    // reuse the same view object.
                    if (keys == null) {
                        MapImpl impl = (MapImpl) base;
                        base.keys = keys = new MediaItemBase(impl, impl.backingMap);
                    }

                    for (Object key : (Collection) keys) {
                        Object values = multimap.backingMap.get(key);
                        // A key without a backing list gets an empty list; with zero samples the
                        // mean divides by zero and throws ArithmeticException.
                        if (values == null) {
                            values = new ArrayList(3);
                        }

                        List valueList = (List) values;
                        // Samples are copied into a fresh ArrayList through a wrapper chosen by
                        // whether the stored list is RandomAccess, so the sort below reorders only
                        // the copy and the buffered list stays as it was.
                        ArrayList sorted = new ArrayList((Collection) (values instanceof RandomAccess ? new CloseableCollection(multimap, key, valueList, null) : new PropertyStateHolder(multimap, key, valueList, null)));
                        Collections.sort(sorted);

                        TimestampHolder stats = new TimestampHolder();
                        // The sorted Long values are unboxed into a long array of the same length,
                        // which the summing loop reads.
                        long[] samples = new long[sorted.size()];
                        int index = 0;

                        for (Long sample : (ArrayList<Long>) sorted) {
                            samples[index] = sample;
                            ++index;
                        }

                        long total = 0L;
                        int count = samples.length;

                        int position = 0;
                        // The loop adds samples until position reaches count, then builds and
                        // posts the event and breaks, so exactly one event is sent per key.
                        while (true) {
                            if (position >= count) {
                                // Masking with Long.MAX_VALUE clears the sign bit, so every stored
                                // statistic is non-negative. Example: sorted samples 10, 20, 40
                                // give total 70 and mean 70 / 3 = 23 by integer division.
                                stats.mean = total / (long) samples.length & 9223372036854775807L;
                                // percentile is always given the ascending copy rather than the
                                // raw buffered list.
                                stats.max = StatsOwner.percentile(sorted, 100.0) & 9223372036854775807L;
                                stats.p75 = StatsOwner.percentile(sorted, 75.0) & 9223372036854775807L;
                                stats.p50 = StatsOwner.percentile(sorted, 50.0) & 9223372036854775807L;
                                stats.p25 = StatsOwner.percentile(sorted, 25.0) & 9223372036854775807L;
                                stats.min = StatsOwner.percentile(sorted, 0.0) & 9223372036854775807L;
                                TimingStats timingStats = new TimingStats(stats);
                                int sampleCount = sorted.size();
                                LatencyKey latencyKey = (LatencyKey) key;
                                EventRecordBuilder record = new EventRecordBuilder();
                                record.sdkType = SdkType.TYPE_THIN;
                                ModelParts parts = new ModelParts(1);
                                // The sample count is masked to 31 bits, keeping it a non-negative
                                // int.
                                parts.count = sampleCount & 0x7FFFFFFF;
                                parts.key = latencyKey;
                                parts.timing = timingStats;
                                record.stats = new StatsEntry(parts);
                                LogEvent event = new LogEvent(record, 0);
                                // The source name is read on this thread before the hand-off, and
                                // the TaskRunnable tagged 0 carries owner, event and type to
                                // BackgroundExecutor.
                                String sourceName = owner.getSourceName();
                                StatsOwner currentOwner = owner;
                                AggregationType currentType = aggregationType;
                                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                                executor.execute(new TaskRunnable(currentOwner, event, currentType, sourceName, 0));
                                aggregationType = currentType;
                                owner = currentOwner;
                                break;
                            }

                            total += samples[position];
                            ++position;
                        }
                    }

                    // Removal happens only after every key is posted, so these samples are sent
                    // once and the next run starts without them.
                    latencies.remove(aggregationType);
                }

                return;
            }
            // Same flush as kind 0 for a ModelComponent, but the event is built with
            // SdkVariant.TYPE_THICK, StatsParts and StatsRecord, and the TaskRunnable is tagged 1.
            case 1: {
                ModelComponent component = (ModelComponent) this.target;
                HashMap latencies = component.pendingLatencies;
                LabelEventType eventType = LabelEventType.AGGREGATED_ON_DEVICE_IMAGE_LABEL_DETECTION;

                MultimapImpl multimap = (MultimapImpl) latencies.get(eventType);
                if (multimap != null) {
                    MultimapBase base = (MultimapBase) multimap;
                    MultimapKeys keys = base.keys;
                    if (keys == null) {
                        MultimapImpl impl = (MultimapImpl) base;
                        base.keys = keys = new MultimapKeys(impl, impl.backingMap);
                    }

                    // The loop only reads multimap.backingMap; the map is changed only by the
                    // removal after the loop.
                    for (Object key : keys) {
                        Object values = multimap.backingMap.get(key);
                        if (values == null) {
                            values = new ArrayList(3);
                        }

                        List valueList = (List) values;
                        ArrayList sorted = new ArrayList((Collection) (values instanceof RandomAccess ? new RandomAccessValues(multimap, key, valueList, null) : new PropertyStateHolder(multimap, key, valueList, null)));
                        Collections.sort(sorted);

                        TimestampHolder stats = new TimestampHolder();
                        long[] samples = new long[sorted.size()];
                        int index = 0;

                        for (Long sample : (ArrayList<Long>) sorted) {
                            samples[index] = sample;
                            ++index;
                        }

                        long total = 0L;
                        int count = samples.length;

                        int position = 0;
                        while (true) {
                            if (position >= count) {
                                // As in kind 0, the Long.MAX_VALUE mask keeps these values
                                // non-negative and the mean uses integer division, e.g. samples 5
                                // and 6 give 11 / 2 = 5.
                                stats.mean = total / (long) samples.length & 9223372036854775807L;
                                stats.max = ModelComponent.percentile(sorted, 100.0) & 9223372036854775807L;
                                stats.p75 = ModelComponent.percentile(sorted, 75.0) & 9223372036854775807L;
                                stats.p50 = ModelComponent.percentile(sorted, 50.0) & 9223372036854775807L;
                                stats.p25 = ModelComponent.percentile(sorted, 25.0) & 9223372036854775807L;
                                stats.min = ModelComponent.percentile(sorted, 0.0) & 9223372036854775807L;
                                TimingSummary summary = new TimingSummary(stats);
                                int sampleCount = sorted.size();
                                LabelKey labelKey = (LabelKey) key;
                                EventRecordBuilder record = new EventRecordBuilder();
                                record.sdkType = SdkVariant.TYPE_THICK;
                                StatsParts parts = new StatsParts();
                                parts.count = sampleCount & 0x7FFFFFFF;
                                parts.key = labelKey;
                                parts.timing = summary;
                                record.stats = new StatsRecord(parts);
                                // This LogEvent uses the three-argument constructor with a
                                // trailing zero byte, unlike kinds 0 and 2.
                                LogEvent event = new LogEvent(record, 0, (byte) 0);
                                String sourceName = component.getSourceName();
                                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                                executor.execute(new TaskRunnable(component, event, eventType, sourceName, 1));
                                break;
                            }

                            total += samples[position];
                            ++position;
                        }
                    }

                    // Drops the bucket for this event type once all its keys are posted.
                    latencies.remove(eventType);
                }

                return;
            }
            // Same flush for a LoaderComponent under
            // AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE; the event is built from a
            // FieldHolder with BuildType.TYPE_THIN, ModelParts(6) and StatsPayload, and the
            // TaskRunnable is tagged 2.
            case 2: {
                LoaderComponent loaderComponent = (LoaderComponent) this.target;
                HashMap latencies = loaderComponent.pendingLatencies;
                EventType eventType = EventType.AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE;

                TaskCounter taskCounter = (TaskCounter) latencies.get(eventType);
                if (taskCounter != null) {
                    CounterBase base = (CounterBase) taskCounter;
                    CounterKeySet keys = base.keys;
                    if (keys == null) {
                        TaskCounter counter = (TaskCounter) base;
                        base.keys = keys = new CounterKeySet(counter, counter.backingMap);
                    }

                    for (Object key : (Collection) keys) {
                        Object values = taskCounter.backingMap.get(key);
                        if (values == null) {
                            values = new ArrayList(3);
                        }

                        List valueList = (List) values;
                        // Sorting works on this copy, leaving the counter's stored list as it was.
                        ArrayList sorted = new ArrayList((Collection) (values instanceof RandomAccess ? new RandomAccessEntries(taskCounter, key, valueList, null) : new PropertyStateHolder(taskCounter, key, valueList, null)));
                        Collections.sort(sorted);

                        TimestampHolder stats = new TimestampHolder();
                        long[] samples = new long[sorted.size()];
                        int index = 0;

                        for (Long sample : (ArrayList<Long>) sorted) {
                            samples[index] = sample;
                            ++index;
                        }

                        long total = 0L;
                        int count = samples.length;

                        int position = 0;
                        while (true) {
                            if (position >= count) {
                                // Example: samples 3, 3 and 9 sum to 15, so the mean is 15 / 3 = 5
                                // before the sign-bit mask.
                                stats.mean = total / (long) samples.length & 9223372036854775807L;
                                stats.max = LoaderComponent.percentile(sorted, 100.0) & 9223372036854775807L;
                                stats.p75 = LoaderComponent.percentile(sorted, 75.0) & 9223372036854775807L;
                                stats.p50 = LoaderComponent.percentile(sorted, 50.0) & 9223372036854775807L;
                                stats.p25 = LoaderComponent.percentile(sorted, 25.0) & 9223372036854775807L;
                                stats.min = LoaderComponent.percentile(sorted, 0.0) & 9223372036854775807L;
                                TimingRecord timingRecord = new TimingRecord(stats);
                                int sampleCount = sorted.size();
                                SegmentationKey segmentationKey = (SegmentationKey) key;
                                FieldHolder holder = new FieldHolder();
                                holder.sdkType = BuildType.TYPE_THIN;
                                ModelParts parts = new ModelParts(6);
                                parts.count = sampleCount & 0x7FFFFFFF;
                                parts.key = segmentationKey;
                                parts.timing = timingRecord;
                                holder.stats = new StatsPayload(parts);
                                LogEvent event = new LogEvent(holder, 0);
                                String sourceName = loaderComponent.getSourceName();
                                LoaderComponent currentLoader = loaderComponent;
                                EventType currentType = eventType;
                                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                                executor.execute(new TaskRunnable(currentLoader, event, currentType, sourceName, 2));
                                loaderComponent = currentLoader;
                                eventType = currentType;
                                break;
                            }

                            total += samples[position];
                            ++position;
                        }
                    }

                    // Removal follows the loop, so an exception while building any key's event
                    // leaves the whole bucket in place.
                    latencies.remove(eventType);
                }

                return;
            }
            // Works the TaskQueue in a loop: each pass checks its state under the queue's monitor
            // and either returns or waits a computed delay before checking again.
            case 3: {
                while (true) {
                    TaskQueue queue = (TaskQueue) this.target;
                    System.nanoTime();

                    long delayNs;
                    pending: {
                        synchronized (queue) {
                            Iterator it = queue.tasks.iterator();
                            if (it.hasNext()) {
                                QueuedTask task = (QueuedTask) it.next();
                                queue.getClass();
                                task.getClass();
                                throw null;
                            }
                            // Long.MIN_VALUE < nextRunTime is false only when nextRunTime equals
                            // Long.MIN_VALUE, so this exit is taken for any other time as long as
                            // pendingCount is non-negative; -1 then triggers the return below.
                            if (Long.MIN_VALUE < queue.nextRunTime && queue.pendingCount >= 0) {
                                delayNs = -1L;
                                break pending;
                            }
                            queue.tasks.remove(null);
                        }

                        ((Object) null).getClass();
                        TaskCleanup.release(null);
                        delayNs = 0L;
                    }

                    if (delayNs == -1L) {
                        return;
                    }

                    // A positive delay is split for Object.wait(long, int), e.g. 2,500,000 ns
                    // gives 2 ms and 500,000 ns. Waiting requires holding the queue's monitor,
                    // hence the synchronized block, and an interrupt only ends the wait early so
                    // the loop checks the queue again.
                    if (delayNs > 0L) {
                        long durationMs = delayNs / 1000000L;
                        long durationNs = delayNs - 1000000L * durationMs;
                        TaskQueue waitQueue = (TaskQueue) this.target;
                        synchronized (waitQueue) {
                            try {
                                ((TaskQueue) this.target).wait(durationMs, (int) durationNs);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
            }
            // Advances one frame of list auto-scrolling while helper.animating is set, scrolling
            // by an amount from the ramp and reposting this runner; once the ramp has expired or
            // shouldAnimate is false it clears animating and stops reposting.
            case 4: {
                ListAutoScroller helper = (ListAutoScroller) this.target;
                if (helper.animating) {
                    boolean needsReset = helper.needsReset;
                    ScrollRamp ramp = helper.scroller;

                    // A pending reset restarts the ramp at the current animation time: stopTime -1
                    // means no stop has been requested, and deltaTime is seeded with now so the
                    // first frame measures elapsed time from this point.
                    if (needsReset) {
                        helper.needsReset = false;
                        long now = AnimationUtils.currentAnimationTimeMillis();

                        ramp.startTime = now;
                        ramp.stopTime = -1L;
                        ramp.deltaTime = now;
                        ramp.stopValue = 0.5F;
                    }

                    // The ramp counts as finished only after a stop was requested (stopTime
                    // positive) and rampDownDuration has also passed since that stop.
                    boolean expired = ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration;
                    if (expired || !helper.shouldAnimate()) {
                        helper.animating = false;
                    } else {
                        // Sends one synthetic MotionEvent with action 3,
                        // MotionEvent.ACTION_CANCEL, to the target view so a touch gesture in
                        // progress there is cancelled before scrolling; the event is recycled
                        // right after.
                        if (helper.needsCancel) {
                            helper.needsCancel = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                            helper.target.onTouchEvent(event);
                            event.recycle();
                        }

                        // A zero deltaTime means the ramp was never started; the reset branch
                        // above sets it whenever needsReset is true.
                        if (ramp.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }

                        long time = AnimationUtils.currentAnimationTimeMillis();
                        float progress = ramp.getValueAt(time);
                        long deltaTime = time - ramp.deltaTime;

                        // deltaTime is advanced to this frame's time so the next frame measures
                        // only its own elapsed time.
                        ramp.deltaTime = time;
                        // The factor 4p - 4p² peaks at 1 when p is 0.5 and is 0 when p is 0 or 1.
                        // Example: 16 ms since the last frame, p of 0.5 and targetVelocity 2
                        // scroll by 16 × 1 × 2 = 32, with the product truncated to int.
                        int scrollDelta = (int) (deltaTime * (progress * 4.0F + -4.0F * progress * progress) * ramp.targetVelocity);
                        helper.listView.scrollListBy(scrollDelta);

                        WeakHashMap animators = ViewRegistry.animatorMap;
                        // Reposting on the next animation frame keeps the scroll running until a
                        // later frame takes the stop branch.
                        helper.target.postOnAnimation(this);
                    }
                }

                return;
            }
            case 5:
                ((DragHelper) this.target).setDragState(0);
                return;
            // Continues a bottom sheet settle: the posted flag is cleared first so settleTo can
            // post again, and while the drag helper still reports settling, settleTo is called
            // with the same target state.
            case 6: {
                SettleTracker tracker = (SettleTracker) this.target;
                tracker.posted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.M_3;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState);
                    return;
                } else {
                    if (behavior.L_3 == 2) {
                        behavior.C(tracker.targetState);
                    }

                    return;
                }
            }
            // Loads every pending tile not already cached: each outer pass takes one tile id,
            // tries the providers in list order and caches the first Drawable returned; the case
            // returns once the pending iterator is exhausted.
            case 7: {
                do {
                    TileLoaderState state = (TileLoaderState) this.target;
                    long tileId;
                    // Skip tiles that are already in the memory cache.
                    while (true) {
                        // The iterator is advanced only while holding the TileIndexSet lock; the
                        // cache check runs after the lock is released, and ids already cached are
                        // skipped without asking any provider.
                        TileIndexSet lock = (TileIndexSet) state.lock;
                        synchronized (lock) {
                            if (!((TileIndexIterator) state.pendingTiles).hasNext()) {
                                // -1 serves as the end marker that the check after this loop
                                // returns on.
                                tileId = -1L;
                                break;
                            }
                            tileId = (long) ((TileIndexIterator) state.pendingTiles).next();
                        }

                        if (((TileMemoryCache) state.cache).getTile(tileId) != null) {
                            continue;
                        }
                        break;
                    }

                    if (tileId == -1L) {
                        return;
                    }

                    TileLoaderState loader = (TileLoaderState) this.target;

                    for (TileProvider overlay : (ArrayList<TileProvider>) loader.providers) {
                        // A ProviderUnavailableException from one provider is swallowed and the
                        // next provider is tried.
                        try {
                            if (false) {
                                throw (ProviderUnavailableException) null;
                            }
                            // A SourceTileProvider whose online source has the bit with value 2
                            // set in policy.flags is skipped for this tile; other providers and
                            // offline sources are tried.
                            if (overlay instanceof SourceTileProvider) {
                                TileSource source = (TileSource) ((SourceTileProvider) overlay).tileSource.get();
                                if (source instanceof OnlineTileSource) {
                                    OnlineTileSource onlineSource = (OnlineTileSource) source;
                                    if ((onlineSource.policy.flags & 2) != 0) {
                                        continue;
                                    }
                                }
                            }

                            // The first non-null Drawable is stored in the cache under the tiles
                            // map's monitor and ends the provider loop; if every provider returns
                            // null or throws, the id is dropped, since the iterator has already
                            // moved past it.
                            Drawable loaded = overlay.getLoader().loadTile(tileId);
                            if (loaded != null) {
                                TileMemoryCache cache = (TileMemoryCache) loader.cache;
                                HashMap map = cache.tiles;
                                synchronized (map) {
                                    cache.tiles.put(tileId, loaded);
                                }

                                break;
                            }
                        } catch (ProviderUnavailableException ignored) {
                        }
                    }
                } while (true);
            }
            // Trims the tile database when its file exceeds maxCacheBytes, deleting tiles with the
            // earliest expires values in batches until the removed bytes cover the gap down to
            // trimCacheBytes.
            case 8: {
                TileDatabase tileDatabase = (TileDatabase) this.target;
                tileDatabase.getClass();

                SQLiteDatabase db = TileDatabase.getDatabase();
                if (db != null && db.isOpen()) {
                    // The index on expires serves the ORDER BY expires query of each batch; IF NOT
                    // EXISTS makes repeated runs harmless.
                    db.execSQL("CREATE INDEX IF NOT EXISTS expires_index ON tiles (expires);");

                    // The file length is read once; progress afterwards is tracked by subtracting
                    // selected tile sizes, not by measuring the file again.
                    long currentSize = TileDatabase.file.length();
                    long maxSize = TileConfig.getInstance().maxCacheBytes;
                    if (currentSize <= maxSize) {
                        return;
                    }

                    long sizeToDelete = currentSize;
                    long targetSize = TileConfig.getInstance().trimCacheBytes;
                    // Example: a 600 MB file with trimCacheBytes of 400 MB sets 200 MB to delete;
                    // this point is reached only when the file already exceeds maxCacheBytes.
                    long bytesToDelete = sizeToDelete - targetSize;

                    int maxTiles = TileConfig.getInstance().cleanupBatchSize;
                    long maxTime = TileConfig.getInstance().cleanupPauseMs;

                    StringBuilder keysArg = new StringBuilder();
                    boolean firstBatch = true;
                    String sep = "";

                    SQLiteDatabase d = TileDatabase.getDatabase();

                    // Batches run back to back, except that every batch after the first waits
                    // cleanupPauseMs when it is positive; an interrupt just cuts that pause short.
                    while (bytesToDelete > 0L) {
                        if (firstBatch) {
                            firstBatch = false;
                        } else if (maxTime > 0L) {
                            try {
                                Thread.sleep(maxTime);
                            } catch (InterruptedException ignored) {
                            }
                        }

                        System.currentTimeMillis();

                        Cursor cursor;
                        try {
                            // Selects up to cleanupBatchSize tiles with a non-null expires,
                            // soonest to expire first; LENGTH(HEX(tile))/2 gives each blob's byte
                            // count because hex uses two characters per byte. A failing query is
                            // reported to onError and ends the trim.
                            cursor = d.rawQuery("SELECT key,LENGTH(HEX(tile))/2 FROM tiles WHERE expires IS NOT NULL " + "" + "ORDER BY " + "expires" + " ASC LIMIT " + maxTiles, null);
                        } catch (Exception e) {
                            TileDatabase.onError(e);
                            return;
                        }

                        cursor.moveToFirst();
                        keysArg.setLength(0);
                        keysArg.append("key in (");
                        sep = "";

                        // Keys are appended to a key in (...) clause, and the loop stops early
                        // once the running total covers bytesToDelete, so the last batch deletes
                        // no more rows than needed.
                        while (!cursor.isAfterLast()) {
                            long k = cursor.getLong(0);
                            long size = cursor.getLong(1);
                            cursor.moveToNext();

                            keysArg.append(sep);
                            keysArg.append(k);

                            bytesToDelete -= size;
                            if (bytesToDelete <= 0L) {
                                sep = ",";
                                break;
                            }

                            sep = ",";
                        }

                        cursor.close();

                        // An empty separator means the query returned no rows, so no deletable
                        // tile remains and the trim stops instead of looping forever.
                        if ("".equals(sep)) {
                            return;
                        }

                        keysArg.append(')');

                        // A SQLiteFullException is logged and reported but the loop goes on with
                        // the next batch; any other exception is reported and ends the trim.
                        try {
                            d.delete("tiles", keysArg.toString(), null);
                        } catch (SQLiteFullException e) {
                            Log.e("OsmDroid", "SQLiteFullException while cleanup.", e);
                            TileDatabase.onError(e);
                        } catch (Exception e) {
                            TileDatabase.onError(e);
                            return;
                        }
                    }

                    return;
                }

                TileConfig.getInstance();
                return;
            }
            case 9: {
                DialogFragment dialogFragment = (DialogFragment) this.target;
                dialogFragment.z0.onDismiss(dialogFragment.H0);
                return;
            }
            case 10: {
                Fragment fragment = (Fragment) this.target;
                if (fragment.i0 != null) {
                    fragment.K().getClass();
                }

                return;
            }
            case 11:
                ((androidx.fragment.app.FragmentManager) this.target).A(true);
                return;
            // Performs the guarded take-and-reset in dispatchPendingValue, then hands the taken
            // value on.
            case 12:
                dispatchPendingValue();
                return;
            case 13: {
                com.bumptech.glide.RequestManager request = (com.bumptech.glide.RequestManager) this.target;
                request.B.c(request);
                return;
            }
            // Passes a ChainedPropertyRef of kind 4 wrapping the worker to the SQL store's
            // runLocked.
            case 14: {
                UploadWorker worker = (UploadWorker) this.target;
                EventStore store = worker.store;
                ChainedPropertyRef chainedRef = new ChainedPropertyRef(4, worker);
                SqlEventStore sqlStore = (SqlEventStore) store;
                sqlStore.runLocked(chainedRef);
                return;
            }
            // Retries showing the soft keyboard for the dialog's edit text; a showRequestTime of
            // -1 means no request is pending.
            case 15: {
                EditTextDialog dialog = (EditTextDialog) this.target;
                long showRequestTime = dialog.showRequestTime;
                if (showRequestTime != -1L) {
                    // Retries happen only within 1000 ms of the request as measured by
                    // SystemClock.currentThreadTimeMillis; after that nothing runs and
                    // showRequestTime keeps its value.
                    if (showRequestTime + 1000 > SystemClock.currentThreadTimeMillis()) {
                        View view = dialog.editText;
                        if (view != null && view.isFocused()) {
                            InputMethodManager imm = (InputMethodManager) dialog.editText.getContext().getSystemService("input_method");

                            // On success the request is cleared; on failure the same task is
                            // reposted 50 ms later, with any earlier posting removed first so only
                            // one retry is queued.
                            if (imm.showSoftInput(dialog.editText, 0)) {
                                dialog.showRequestTime = -1L;
                            } else {
                                View editText = dialog.editText;
                                TaskRunner action = dialog.showSoftInputTask;
                                editText.removeCallbacks(action);
                                dialog.editText.postDelayed(action, 50L);
                            }
                        } else {
                            // Losing focus abandons the request.
                            dialog.showRequestTime = -1L;
                        }
                    }
                }

                return;
            }
            case 16: {
                ViewGroup container = ((androidx.preference.b_2) this.target).y0;
                container.focusableViewAvailable(container);
                return;
            }
            case 17:
                ((PreferenceItem) this.target).refresh();
                return;
            // Calling jumpDrawablesToCurrentState right after the click makes the view's drawables
            // skip their state-change animations.
            case 18: {
                View view = ((TextInputLayout) this.target).B_3.F;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            }
            // Starts a fade-out: state 1 cancels the running animator first, state 2 fades
            // directly, and any other state leaves the bar alone.
            case 19: {
                FastScrollBar scrollBar = (FastScrollBar) this.target;
                int state = scrollBar.animationState;
                ValueAnimator anim = scrollBar.showHideAnimator;
                if (state == 1) {
                    anim.cancel();
                } else if (state != 2) {
                    return;
                }

                // Fade out from the current value.
                scrollBar.animationState = 3;
                anim.setFloatValues((Float) anim.getAnimatedValue(), 0.0F);
                // Starting from an animated value of 0.6, for example, the animator runs from 0.6
                // to 0 over 500 ms.
                anim.setDuration(500);
                anim.start();
                return;
            }
            case 20:
                ((StaggeredGridLayoutManager) this.target).N0();
                return;
            // Clearing hoverResolver before drawableStateChanged lets the list recompute its
            // drawable state without it.
            case 21: {
                DropDownList list = (DropDownList) this.target;
                list.hoverResolver = null;
                list.drawableStateChanged();
                return;
            }
            // The keyboard is requested only while E is set, and E is cleared afterwards, so each
            // setting yields one request.
            case 22: {
                SearchView.SearchAutoComplete searchView = (SearchView.SearchAutoComplete) this.target;
                if (searchView.E) {
                    InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService("input_method");

                    imm.showSoftInput(searchView, 0);
                    searchView.E = false;
                }

                return;
            }
            // Either a null menu view or a null presenter makes this a no-op.
            case 23: {
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuView menuView = toolbar.z;
                if (menuView != null) {
                    OverflowPresenter presenter = menuView.S;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                    }
                }

                return;
            }
            case 24:
                ((ApiConnection) this.target).handlePending();
                return;
            // The disconnect reason is the client's runtime class name followed by the fixed
            // signed-out message.
            case 25: {
                ChainedPropertyRef ref = (ChainedPropertyRef) this.target;
                ApiClient ownerClient = ((ApiConnection) ref.target).client;
                String reason = ownerClient.getClass().getName().concat(" disconnecting because it was signed out.");
                ((com.google.android.gms.common.internal.a_2) ownerClient).e(reason);
                return;
            }
            // Completes the sign-in task by delivering a ConnectionStatus built with code 4 to its
            // callback.
            case 26: {
                SignInTask signInTask = (SignInTask) this.target;
                signInTask.callback.deliver(new ConnectionStatus(4));
                return;
            }
            case 27:
                throw null;
            // Any kind without its own case lands here, so target must then be a DeferredUpdater.
            // updatePending is cleared before update runs, so the flag is already false while
            // update executes.
            default: {
                DeferredUpdater updater = (DeferredUpdater) this.target;
                updater.updatePending = false;
                updater.update();
                return;
            }
        }
    }
}
