/*
 * Bundles unrelated callbacks behind one class: a preference summary, a scheduling configuration
 * supplier, a list resetter, a sample stream whose reads return a fixed result, ByteBuffer-backed
 * media sources, a component factory chosen by kind, and a failure logger. Static helpers compare
 * and key locations on a grid of 1/7200 degree, decide whether media can be removed, and run a
 * thread monitor. The monitor keeps its state in ThreadMonitorState. initThreadMonitor ties an
 * activity gate to the started-activity count. startMonitoring registers looper threads and lazily
 * starts one background thread. The dump methods log the state of a thread reported as not
 * responding or busy.
 */
package mlkit.runtime;

import app.util.MediaUtils;
import app.util.MathUtil;

import app.location.GeoLocation;

import app.media2.MediaInfo2;
import app.media2.BackgroundTask2;

import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.ThreadMonitor;
import app.collection.ThreadMonitorState;
import app.collection.LoopPrinter;
import app.collection.StartupStateListener;

import app.task.OwnerTrackingLock;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

import app.videodecode.ByteBufferDataSource;
import app.videodecode.MediaSourceInitializer;

import androidx.media3.exoplayer.source.SampleStream;

import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;

import app.components.ComponentFactory;
import app.components.ComponentLookup;
import app.listeners.FailureListener;
import java.util.function.Supplier;
import app.pool.ObjectResetter;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.decoder.DecoderInputBuffer;
import app.callback.DispatchingFactory;
import app.transport.TransportPriority;
import app.scheduling.ScheduleConfig;
import app.scheduling.ScheduleConfigValue;
import app.scheduling.ScheduleFlag;
import app.pooling.ProviderPool;
import app.pooled.PooledComponent;

import android.app.Activity;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.location.LocationManagerImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ModuleHelper implements ComponentFactory, FailureListener, MediaSourceInitializer, Supplier, ObjectResetter, Preference.SummaryProvider, SampleStream, ExtractorOutput {
    public static ModuleHelper sInstance = null;
    /**
     * Set at construction and read only by create, where 2 selects the Activity branch and any
     * other value selects the pool branch.
     */
    public final int kind;

    public ModuleHelper(int i) {
        this.kind = i;
    }

    /**
     * The context argument is not stored; this constructor only fixes kind at 15, which create
     * handles like any value other than 2.
     */
    public ModuleHelper(Context context) {
        this.kind = 15;
    }

    /**
     * Reports ready without checking any state, and readData likewise answers at once.
     */
    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final CharSequence provideSummary(Preference preference) {
        // The preference must be an EditTextPreference, else the cast throws ClassCastException.
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // TextUtils.isEmpty is true for both null and empty text, so a preference that was never
        // set or was cleared shows the fallback string resource instead of a blank summary.
        if (TextUtils.isEmpty(editTextPreference.getText())) {
            return editTextPreference.getContext().getString(2131886490);
        }
        return editTextPreference.getText();
    }

    @Override
    public final void maybeThrowError() {}

    /**
     * Builds one ScheduleConfigValue per TransportPriority. DEFAULT gets 30000 and 86400000 with
     * no flags, HIGHEST gets 1000 and 86400000 with no flags, and VERY_LOW gets 86400000 twice
     * with NETWORK_UNMETERED and DEVICE_IDLE.
     */
    @Override
    public final Object get() {
        DispatchingFactory factory = new DispatchingFactory(13);
        HashMap hashMap = new HashMap();
        TransportPriority defaultPriority = TransportPriority.DEFAULT;
        Set unmodifiableSet = Collections.EMPTY_SET;
        if (unmodifiableSet != null) {
            hashMap.put(defaultPriority, new ScheduleConfigValue(30000L, 86400000L, unmodifiableSet));
            TransportPriority highestPriority = TransportPriority.HIGHEST;
            Set unmodifiableSet2 = Collections.EMPTY_SET;
            if (unmodifiableSet2 != null) {
                hashMap.put(highestPriority, new ScheduleConfigValue(1000L, 86400000L, unmodifiableSet2));
                TransportPriority veryLowPriority = TransportPriority.VERY_LOW;
                Set unmodifiableSet3 = Collections.EMPTY_SET;
                if (unmodifiableSet3 != null) {
                    ScheduleFlag unmeteredFlag = ScheduleFlag.NETWORK_UNMETERED;
                    ScheduleFlag idleFlag = ScheduleFlag.DEVICE_IDLE;
                    ScheduleFlag[] flags = {unmeteredFlag, idleFlag};
                    // Wrapped as unmodifiable, so the flag set handed to the config cannot be
                    // changed through it afterwards.
                    Set unmodifiableSet4 = Collections.unmodifiableSet(new HashSet(Arrays.asList(flags)));
                    if (unmodifiableSet4 != null) {
                        hashMap.put(veryLowPriority, new ScheduleConfigValue(86400000L, 86400000L, unmodifiableSet4));
                        // Keys are drawn from TransportPriority, so the size reaches
                        // values().length only when every constant has an entry; any constant
                        // without a put above makes get throw IllegalStateException.
                        if (hashMap.keySet().size() >= TransportPriority.values().length) {
                            new HashMap();
                            return new ScheduleConfig(factory, hashMap);
                        }
                        throw new IllegalStateException("Not all priorities have been configured");
                    }
                    throw new NullPointerException("Null flags");
                }
                throw new NullPointerException("Null flags");
            }
            throw new NullPointerException("Null flags");
        }
        throw new NullPointerException("Null flags");
    }

    /**
     * obj must be a List, and any other type fails with ClassCastException; the list is emptied in
     * place, keeping the same instance.
     */
    @Override
    public final void reset(Object obj) {
        List list = (List) obj;
        list.clear();
    }

    /**
     * Skips nothing whatever j is, reporting zero samples skipped.
     */
    @Override
    public final int skipData(long j) {
        return 0;
    }

    /**
     * Ignores formatSlot and readFlags; every call sets flag 4 on the buffer and returns -4, so
     * repeated reads give identical results and no sample data is written.
     */
    @Override
    public final int readData(FormatHolder formatSlot, DecoderInputBuffer sampleBuffer, int readFlags) {
        sampleBuffer.setFlags(4);
        return -4;
    }

    /**
     * This output accepts no tracks, seek maps or end-of-tracks signals; endTracks, track and
     * seekMap each throw UnsupportedOperationException.
     */
    @Override
    public final void endTracks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final TrackOutput track(int id, int type) {
        throw new UnsupportedOperationException();
    }

    /**
     * obj must be a ByteBuffer, else ClassCastException; the retriever reads the media from it
     * through ByteBufferDataSource, as initializeExtractor does for extractors.
     */
    @Override
    public final void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource((ByteBuffer) obj));
    }

    @Override
    public final Object create(ComponentLookup lookup) {
        // kind 2 fetches the Activity from lookup and returns a fresh ModuleHelper of kind 0.
        // Every other kind, including 15 from the Context constructor, builds a ProviderPool over
        // the PooledComponent provider with the value 100.
        switch (this.kind) {
            case 2:
                Activity baseGalleryActivity = (Activity) lookup.get(Activity.class);
                return new ModuleHelper(0);
            default:
                return new ProviderPool(lookup.getProvider(PooledComponent.class), 100);
        }
    }

    @Override
    public final void seekMap(SeekMap seekInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only logs the exception with its stack trace; the failure is neither rethrown nor recorded
     * anywhere else.
     */
    @Override
    public final void onFailure(Exception exc) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", exc);
    }

    @Override
    public final void initializeExtractor(MediaExtractor mediaExtractor, Object obj) throws IOException {
        mediaExtractor.setDataSource(new ByteBufferDataSource((ByteBuffer) obj));
    }

    /**
     * Two locations match when both latitude and longitude, multiplied by 7200, give the same int
     * from MathUtil.toInt, which means they share a cell of 1/7200 degree (half an arc-second).
     * For example, latitudes 10.0 and 10.00005 scale to 72000.0 and 72000.36, and whether they
     * match depends only on what toInt returns for each.
     */
    public static boolean isSameLocation(GeoLocation geoLocation, GeoLocation geoLocation2) {
        int i = LocationManagerImpl.MAX_GEOCODE_BATCH_SIZE;
        double d = 7200;
        return MathUtil.toInt(geoLocation.latitude * d) == MathUtil.toInt(geoLocation2.latitude * d)
                && MathUtil.toInt(geoLocation.longitude * d) == MathUtil.toInt(geoLocation2.longitude * d);
    }

    public static String locationKey(GeoLocation geoLocation) {
        int i = LocationManagerImpl.MAX_GEOCODE_BATCH_SIZE;
        // Uses the same 7200 scale as isSameLocation, so locations it treats as equal give the
        // same "lat,lon" key. For example, 10.0 and 5.0 scale to 72000.0 and 36000.0 before toInt.
        double d = 7200;
        return MathUtil.toInt(geoLocation.latitude * d) + "," + MathUtil.toInt(geoLocation.longitude * d);
    }

    public static boolean canBeRemoved(MediaInfo2 mediaInfo2) {
        int i = LocationManagerImpl.MAX_GEOCODE_BATCH_SIZE;
        // Media is removable only when it has no tags, is not expired and is not read-only, a
        // trashed or special media.
        return mediaInfo2.getTags().isEmpty() && !mediaInfo2.isExpired() && !mediaInfo2.isReadOnly() && !mediaInfo2.isTrashed() && !MediaUtils.isSpecialMedia(mediaInfo2);
    }

    public static LocationManagerImpl createLocationManager(GalleryApplication galleryApplication) {
        // initialize runs before the manager is returned, so callers never receive an instance
        // that has not been initialized.
        LocationManagerImpl locationManagerImpl = new LocationManagerImpl();
        locationManagerImpl.initialize(galleryApplication);
        return locationManagerImpl;
    }

    /**
     * Logs the time since the thread last responded, computed as elapsedRealtime minus endTime, so
     * endTime must come from the same clock. It then logs the thread's current stack and its
     * looper's state between two separator lines. For example, endTime 10000 and a current time of
     * 12500 log "last response: 2500 ms ago".
     */
    public static void dumpUnresponsiveThread(ThreadMonitor threadRecord) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String tagPrefix = LogConfig.TAG_PREFIX;
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "**************************************************");
        String tag = TaskUtils.galleryTag("ThreadMonitor");
        String message = "Thread '" + threadRecord.thread.getName() + "' is not responding, last response: "
                + (elapsedRealtime - threadRecord.endTime) + " ms ago";
        Log.println(5, tag, message);
        StackTraceElement[] stackTrace = threadRecord.thread.getStackTrace();
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "[Stack trace]");
        Preconditions.checkNotNull(stackTrace);
        TaskUtils.logStackTrace("ThreadMonitor", stackTrace, 0);
        // The printer is created once and kept in shared state, so whichever dump method runs
        // first decides whether LoopPrinter gets 1 or 0, and the other method reuses that printer.
        if (ThreadMonitorState.printer == null) {
            ThreadMonitorState.printer = new LoopPrinter(1);
        }
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "[Looper state]");
        Looper looper = threadRecord.looper;
        Printer printer = ThreadMonitorState.printer;
        Preconditions.checkNotNull(printer);
        looper.dump(printer, "");
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "**************************************************");
    }

    /**
     * Unlike dumpUnresponsiveThread, this logs no stack trace. The busy time is endTime minus
     * startTime, so for example 3000 and 3450 log "response time: 450 ms".
     */
    public static void dumpBusyThread(ThreadMonitor threadRecord) {
        String tagPrefix = LogConfig.TAG_PREFIX;
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "**************************************************");
        String tag = TaskUtils.galleryTag("ThreadMonitor");
        String message = "Thread '" + threadRecord.thread.getName() + "' is busy, response time: "
                + (threadRecord.endTime - threadRecord.startTime) + " ms";
        Log.println(5, tag, message);
        if (ThreadMonitorState.printer == null) {
            ThreadMonitorState.printer = new LoopPrinter(0);
        }
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "[Looper state]");
        Looper looper = threadRecord.looper;
        Printer printer = ThreadMonitorState.printer;
        Preconditions.checkNotNull(printer);
        looper.dump(printer, "");
        Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "**************************************************");
    }

    /**
     * Must be called before startMonitoring, which does nothing while this flag is false.
     */
    public static void enableThreadMonitor() {
        ThreadMonitorState.enabled = true;
    }

    /**
     * Bindings from an earlier call are closed first, so repeated calls keep a single listener on
     * the started-activity count.
     */
    public static void initThreadMonitor(GalleryApplication galleryApplication) {
        CloseableCollection closeableCollection = ThreadMonitorState.closeables;
        if (closeableCollection != null) {
            closeableCollection.close();
        }
        ThreadMonitorState.closeables = null;
        CloseableCollection closeableCollection2 = new CloseableCollection();
        closeableCollection2.track(galleryApplication.bindProperty(GalleryApplication.startedActivityCountProperty, new StartupStateListener()));
        ThreadMonitorState.closeables = closeableCollection2;
        // The listener is bound before the current count is read, and the gate is set from that
        // count so it is right even if no change ever fires. The gate is open when at least one
        // activity is started and closed otherwise.
        if (((Number) galleryApplication.getProperty(GalleryApplication.startedActivityCountProperty)).intValue() > 0) {
            ThreadMonitorState.appActive.open();
        } else {
            ThreadMonitorState.appActive.close();
        }
    }

    public static void startMonitoring() {
        if (ThreadMonitorState.enabled) {
            Thread threadCurrentThread = Thread.currentThread();
            Looper looperMyLooper = Looper.myLooper();
            // Only threads with a Looper can be monitored, because the record and the later looper
            // dumps depend on it; without one, an error is logged and the thread is skipped.
            if (looperMyLooper == null) {
                String tagPrefix = LogConfig.TAG_PREFIX;
                String tag = TaskUtils.galleryTag("ThreadMonitor");
                Log.println(6, tag, String.valueOf(StringFormatter.concat("No Looper on thread '", threadCurrentThread.getName(), "' to start monitoring")));
                return;
            }
            Preconditions.checkNotNull(threadCurrentThread);
            ThreadMonitor threadRecord = new ThreadMonitor(threadCurrentThread, looperMyLooper);
            OwnerTrackingLock ownerTrackingLock = ThreadMonitorState.lock;
            if (ownerTrackingLock != null) {
                ownerTrackingLock.lock();
            } else {
                if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    Trace.beginSection("acquire lock");
                    try {
                        ownerTrackingLock.lock();
                        Trace.endSection();
                    } catch (Throwable th) {
                        Trace.endSection();
                        throw th;
                    }
                }
            }
            try {
                // putIfAbsent makes a repeat call on the same thread return without logging or
                // replacing its record. Because the monitorThread check also runs under the lock,
                // the background monitor thread is started at most once.
                if (((ThreadMonitor) ThreadMonitorState.threads.putIfAbsent(threadCurrentThread, threadRecord)) != null) {
                    return;
                }
                String tagPrefix = LogConfig.TAG_PREFIX;
                Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "Start monitoring thread '" + threadCurrentThread.getName() + "'");
                if (ThreadMonitorState.monitorThread == null) {
                    Thread thread = new Thread(new BackgroundTask2(1), "ThreadMonitor");
                    thread.start();
                    ThreadMonitorState.monitorThread = thread;
                }
            } finally {
                // Unlocking in finally means the early return for an already registered thread
                // still releases the lock.
                ownerTrackingLock.unlock();
            }
        }
    }
}
