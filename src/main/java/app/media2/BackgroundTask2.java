/*
 * Runs one of four background jobs picked by the mode given to the constructor, all through the
 * single run method. Mode 0 copies the active media sets, commits a bounded share of each set's
 * pending adds, removals and updates, puts back unfinished sets and asks the shared scheduler for
 * another run until none remain. Mode 1 is an endless loop on the monitor thread that posts a mode
 * 2 instance to each watched thread every three seconds and reports threads whose previous probe
 * never ran. Mode 2 records when that probe ran, using the same global and per-thread locks. Mode
 * 3 redraws queued thumbnail views by swapping two shared sets.
 */
package app.media2;

import android.os.ConditionVariable;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.View;

import app.util.StringFormatter;
import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.ThreadMonitorState;
import app.collection.ThreadMonitor;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.event.AppPrefs;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.ScheduledRunnable;
import app.util.AppInstanceHelper;
import app.util.MathUtil;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.view.ThumbnailView;
import mlkit.runtime.ModuleHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runnable whose work is selected by {@link #mode}:
 * 0 commits changed media of the active media sets, 1 runs the thread monitor loop,
 * 2 answers a thread monitor probe on the watched thread, 3 invalidates pending thumbnail views.
 */
public final class BackgroundTask2 implements Runnable {

    /**
     * Chosen once at construction; any value other than 0 to 3 makes run return at once through
     * the default case.
     */
    public final int mode;

    /**
     * Sets mode 4, which matches no case, so an instance built this way does nothing when run.
     */
    public BackgroundTask2(final DefaultConstructorMarker params) {
        this.mode = 4;
    }

    public BackgroundTask2(final int mode) {
        this.mode = mode;
    }

    private final void idle() {
    }

    @Override
    public final void run() {
        // Every job runs inside this try, so any throwable, checked ones such as
        // InterruptedException from the sleep or the timed lock waits included, leaves through
        // sneakyThrow unchanged.
        try {
            switch (this.mode) {
                default:
                    return;
                case 0: {
                    final AppPrefs mediaInvalidatedEvent = MediaSet2.mediaInvalidatedEvent;
                    final HashSet<MediaSet2> activeSets = MediaSet2.activeSets;
                    // Nothing is queued, so the run ends before any logging, copying or tracing.
                    if (activeSets.isEmpty()) {
                        return;
                    }
                    final AppPrefs chooserEvent = GalleryApplication.componentSelectedInChooserEvent;
                    AppInstanceHelper.getApplication();
                    // First pass: drops closed sets from the shared set and totals the pending
                    // changes of sets past their first commit. Sets still flagged ready are left
                    // out of the total because they are committed whole regardless of the quota.
                    final Iterator<MediaSet2> iterator = activeSets.iterator();
                    int changedCount = 0;
                    while (iterator.hasNext()) {
                        final MediaSet2 set = iterator.next();
                        if (set.closed.get()) {
                            iterator.remove();
                        }
                        else {
                            if (set.ready) {
                                continue;
                            }
                            changedCount += set.addedMedia.size() + set.removedKeys.size() + set.updatedMedia.size();
                        }
                    }
                    final float changed = changedCount;
                    // scale each set's share down so that one run commits about 64 media
                    float quotaScale;
                    // Below 64 changes the scale stays 1, so each set's share equals its whole
                    // pending count; for example 40 changes over two sets let both commit
                    // everything they hold, unless the time budget ends the loop first.
                    if (changed < 64.0f) {
                        quotaScale = 1.0f;
                    }
                    else {
                        quotaScale = 64.0f / changed;
                    }
                    final String tag = LogConfig.TAG;
                    if (LogConfig.debugEnabled) {
                        final String galleryTag = TaskUtils.galleryTag("MediaSet");
                        final StringBuilder message = StringFormatter.newBuilder("commitChangedMedia, start commiting changed media, media set(s): ", activeSets.size(), ", changed media: ", changedCount, ", quota scaling: ");
                        message.append(quotaScale);
                        String string;
                        if ((string = message.toString()) == null) {
                            string = "null";
                        }
                        Log.println(2, galleryTag, string);
                    }
                    final AtomicLong arrayListIds = CollectionTracking.arrayListIds;
                    // Works on a pooled copy so the shared set can be cleared first. Sets that get
                    // new changes while this run commits are then added to the emptied shared set
                    // instead of being lost, and the copy goes back to the pool in the finally
                    // block even if a commit throws.
                    final HashSet pendingSets = ObjectPools.obtainSetFrom(activeSets);
                    try {
                        activeSets.clear();
                        // Start of the 5 ms time budget that is checked after each set.
                        final long startTime = SystemClock.elapsedRealtime();
                        final StringBuilder sectionName = StringFormatter.newBuilder("MS batch commit changed media [", pendingSets.size(), ", ", changedCount, ", ");
                        sectionName.append(quotaScale);
                        sectionName.append(']');
                        // The trace section name carries the set count, change total and scale of
                        // this batch.
                        Trace.beginSection(sectionName.toString());
                        try {
                            final Iterator iterator2 = pendingSets.iterator();
                            // Quota shared by all sets in this run; only sets past their first
                            // commit draw it down.
                            int quota = 64;
                            while (iterator2.hasNext()) {
                                final MediaSet2 mediaSet = (MediaSet2) iterator2.next();
                                final HashMap<?, ?> updatedMedia = mediaSet.updatedMedia;
                                final HashSet<?> removedKeys = mediaSet.removedKeys;
                                final HashMap<?, ?> addedMedia = mediaSet.addedMedia;
                                final int pendingCount = addedMedia.size() + removedKeys.size() + updatedMedia.size();
                                if (mediaSet.ready) {
                                    // the first commit of a set takes all of its changes at once
                                    final String tag2 = LogConfig.TAG;
                                    final String galleryTag2 = TaskUtils.galleryTag("MediaSet");
                                    String string2;
                                    if ((string2 = "commitChangedMedia, first committing changed media to media set " + mediaSet.mediaSetKey + ", media count: " + pendingCount) == null) {
                                        string2 = "null";
                                    }
                                    Log.println(5, galleryTag2, string2);
                                    MediaSet2.commitChangedMedia(mediaSet, Integer.MAX_VALUE);
                                    // Clears the first-commit flag so later runs give this set a
                                    // scaled share.
                                    mediaSet.ready = false;
                                }
                                else {
                                    // A set's share is its pending count times the scale, rounded,
                                    // but at least one while the set has changes.
                                    // For example, 200 changes over all sets give a scale of 0.32,
                                    // so a set holding 50 of them commits 16 in this run.
                                    final int commitCount = Math.max(pendingCount > 0 ? 1 : 0, MathUtil.roundToInt(pendingCount * quotaScale));
                                    quota -= commitCount;
                                    MediaSet2.commitChangedMedia(mediaSet, commitCount);
                                }
                                // Counts what is still pending after the commit, so pendingCount
                                // minus this value is what was committed just now.
                                final int remaining = addedMedia.size() + removedKeys.size() + updatedMedia.size();
                                if (remaining == 0) {
                                    // A fully committed set leaves the copy and so is not added
                                    // back to the shared set below.
                                    iterator2.remove();
                                    // All of its pendingCount changes were committed, so the whole
                                    // count goes into the running total that is reset once the
                                    // shared set ends up empty.
                                    MediaSet2.openCount += pendingCount;
                                }
                                else {
                                    // Only the part committed in this run is added; the set stays
                                    // in the copy with the rest of its changes.
                                    MediaSet2.openCount += pendingCount - remaining;
                                }
                                // stop once the quota is used up or the run took longer than 5 ms
                                if (quota <= 0 || SystemClock.elapsedRealtime() - startTime > 5L) {
                                    break;
                                }
                            }
                        }
                        finally {
                            Trace.endSection();
                        }
                        // Puts back sets with leftover changes and sets the loop never reached
                        // after an early break, merging them with any that were queued during this
                        // run.
                        activeSets.addAll(pendingSets);
                    }
                    finally {
                        ObjectPools.recycleSet(pendingSets);
                    }
                    if (!activeSets.isEmpty()) {
                        final String tag3 = LogConfig.TAG;
                        if (LogConfig.debugEnabled) {
                            final String galleryTag3 = TaskUtils.galleryTag("MediaSet");
                            String string4;
                            if ((string4 = StringFormatter.prefixed(activeSets.size(), "commitChangedMedia, complete commiting changed media, remaining media set(s): ")) == null) {
                                string4 = "null";
                            }
                            Log.println(2, galleryTag3, string4);
                        }
                        final ScheduledRunnable sharedScheduler = MediaSet2.sharedScheduler;
                        if (sharedScheduler != null) {
                            // Work is left, so another commit run is requested with no delay, and
                            // the commit continues in further short runs instead of one long one.
                            sharedScheduler.postIfAbsent(0L);
                        }
                    }
                    else {
                        // The queue is drained: logs the total committed since the last reset,
                        // timed from MediaSet2.lastChangeTime, and clears the total for the next
                        // burst of changes.
                        final int openCount = MediaSet2.openCount;
                        MediaSet2.openCount = 0;
                        final String tag4 = LogConfig.TAG;
                        final String galleryTag4 = TaskUtils.galleryTag("MediaSet");
                        String string5;
                        if ((string5 = "commitChangedMedia, " + openCount + " changed media committed in " + (SystemClock.elapsedRealtime() - MediaSet2.lastChangeTime) + " ms") == null) {
                            string5 = "null";
                        }
                        Log.println(5, galleryTag4, string5);
                    }
                    return;
                }
                case 2: {
                    // Runs on a watched thread after the monitor posted it there; its delay since
                    // posting is that thread's response time.
                    Trace.beginSection("ThreadMonitor response");
                    try {
                        final OwnerTrackingLock lock2 = ThreadMonitorState.lock;
                        if (lock2 != null) {
                            lock2.lock();
                        }
                        else if (!lock2.tryLock(100L, TimeUnit.MILLISECONDS)) {
                            Trace.beginSection("acquire lock");
                            try {
                                lock2.lock();
                            }
                            finally {
                                Trace.endSection();
                            }
                        }
                        ThreadMonitor threadWatch;
                        try {
                            // Looks up the calling thread's record under the global lock and
                            // releases that lock before taking the record's own lock, so this
                            // thread never holds both at once, whereas the poll loop takes a
                            // record lock while holding the global one.
                            threadWatch = (ThreadMonitor) ThreadMonitorState.threads.get(Thread.currentThread());
                        }
                        finally {
                            lock2.unlock();
                        }
                        // A thread whose record was removed from the map meanwhile gets no update.
                        if (threadWatch != null) {
                            final OwnerTrackingLock lock3 = threadWatch.lock;
                            if (lock3 != null) {
                                lock3.lock();
                            }
                            else if (!lock3.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                Trace.beginSection("acquire lock");
                                try {
                                    lock3.lock();
                                }
                                finally {
                                    Trace.endSection();
                                }
                            }
                            try {
                                // This minus the startTime stamped by the poll loop is the probe's
                                // delay; for example, posted at 1000 ms and run at 1250 ms gives
                                // 250 ms, over the 200 ms limit checked next.
                                threadWatch.endTime = SystemClock.elapsedRealtime();
                                // Bringing count back to zero is what lets the next poll post a
                                // fresh probe instead of reporting the thread as unresponsive.
                                --threadWatch.count;
                                // the probe ran late although the thread was seen responding
                                if (threadWatch.running && threadWatch.endTime - threadWatch.startTime >= 200L) {
                                    final ConditionVariable appActive = ThreadMonitorState.appActive;
                                    ModuleHelper.dumpBusyThread(threadWatch);
                                }
                            }
                            finally {
                                lock3.unlock();
                            }
                        }
                    }
                    finally {
                        Trace.endSection();
                    }
                    return;
                }
                case 1: {
                    final ConditionVariable appActive = ThreadMonitorState.appActive;
                    final String tag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "Monitor thread started");
                    // Priority 10 is the platform's background level, so the monitor runs below
                    // normal-priority threads.
                    android.os.Process.setThreadPriority(10);
                    // posted to every watched thread; running it marks the thread as responsive
                    final BackgroundTask2 responseTask = new BackgroundTask2(2);
                    // Each pass polls all watched threads and then sleeps 3 s, so a probe has
                    // about that long to run before the next pass counts it as missed.
                    while (true) {
                        final ConditionVariable appActive2 = ThreadMonitorState.appActive;
                        // The 1 ms wait only checks whether the app is active; if it is not, the
                        // loop logs and blocks without a timeout until the condition is opened, so
                        // no probes go out while the app is inactive.
                        if (!appActive2.block(1L)) {
                            final String tag4 = LogConfig.TAG;
                            Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "Wait for application becoming active");
                            appActive2.block();
                            Log.println(5, TaskUtils.galleryTag("ThreadMonitor"), "Application becomes active");
                        }
                        Trace.beginSection("ThreadMonitor poll");
                        try {
                            final OwnerTrackingLock lock4 = ThreadMonitorState.lock;
                            if (lock4 != null) {
                                lock4.lock();
                            }
                            else if (!lock4.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                Trace.beginSection("acquire lock");
                                try {
                                    lock4.lock();
                                }
                                finally {
                                    Trace.endSection();
                                }
                            }
                            try {
                                // Walks the map under the global lock, and dead threads are
                                // removed through this iterator while that lock is held.
                                final Iterator iterator3 = ThreadMonitorState.threads.entrySet().iterator();
                                while (iterator3.hasNext()) {
                                    final Map.Entry entry = (Map.Entry) iterator3.next();
                                    final Thread thread = (Thread) entry.getKey();
                                    final ThreadMonitor threadWatch2 = (ThreadMonitor) entry.getValue();
                                    final OwnerTrackingLock lock5 = threadWatch2.lock;
                                    if (lock5 != null) {
                                        lock5.lock();
                                    }
                                    else if (!lock5.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                        Trace.beginSection("acquire lock");
                                        try {
                                            lock5.lock();
                                        }
                                        finally {
                                            Trace.endSection();
                                        }
                                    }
                                    try {
                                        // count rises when a probe is posted and falls when it
                                        // runs, so a positive value at the next poll, about 3 s
                                        // later, means the thread never got to it.
                                        if (threadWatch2.count > 0) {
                                            // the previous probe has not run yet
                                            if (thread.isAlive()) {
                                                // Clearing running makes the next reply log that the
                                                // thread responds again, and keeps the late probe
                                                // from also dumping the thread as busy, since that
                                                // dump needs running to be set.
                                                threadWatch2.running = false;
                                                final ConditionVariable appActive3 = ThreadMonitorState.appActive;
                                                ModuleHelper.dumpUnresponsiveThread(threadWatch2);
                                            }
                                            else {
                                                final String tag5 = LogConfig.TAG;
                                                final String galleryTag5 = TaskUtils.galleryTag("ThreadMonitor");
                                                String string6;
                                                if ((string6 = "Thread '" + thread.getName() + "' was ended") == null) {
                                                    string6 = "null";
                                                }
                                                Log.println(5, galleryTag5, string6);
                                                // A dead thread can never run its probe, so it is
                                                // dropped from the map instead of being reported.
                                                iterator3.remove();
                                            }
                                        }
                                        else {
                                            if (!threadWatch2.running) {
                                                threadWatch2.running = true;
                                                final String tag6 = LogConfig.TAG;
                                                final String galleryTag6 = TaskUtils.galleryTag("ThreadMonitor");
                                                String string7;
                                                if ((string7 = "Thread '" + thread.getName() + "' is now responding") == null) {
                                                    string7 = "null";
                                                }
                                                Log.println(5, galleryTag6, string7);
                                            }
                                            // Count and start time are set before posting while
                                            // the record lock is still held, and the probe takes
                                            // the same lock, so it sees both values.
                                            ++threadWatch2.count;
                                            threadWatch2.startTime = SystemClock.elapsedRealtime();
                                            threadWatch2.handler.post(responseTask);
                                        }
                                    }
                                    finally {
                                        lock5.unlock();
                                    }
                                }
                            }
                            finally {
                                lock4.unlock();
                            }
                        }
                        finally {
                            Trace.endSection();
                        }
                        // Sleeps outside both locks so probes can take them while the monitor
                        // waits.
                        Thread.sleep(3000L);
                    }
                }
                case 3: {
                    // swap the two view sets so views queued meanwhile land in the empty one
                    final HashSet views = ThumbnailView.pendingInvalidateViews;
                    ThumbnailView.pendingInvalidateViews = ThumbnailView.spareInvalidateViews;
                    ThumbnailView.spareInvalidateViews = views;
                    final Iterator iterator4 = views.iterator();
                    while (iterator4.hasNext()) {
                        ((View) iterator4.next()).invalidate();
                    }
                    // Emptying this set after the loop leaves it ready to be swapped in as the
                    // empty collecting set on the next run.
                    views.clear();
                    return;
                }
            }
        }
        catch (final Throwable thrown) {
            // Rethrows the original throwable unchanged instead of wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, and T is inferred as RuntimeException
        // at the caller, so a checked throwable passes without a throws clause; the declared
        // return type only lets the caller write throw, and no value is ever returned.
        throw (T) thrown;
    }
}
