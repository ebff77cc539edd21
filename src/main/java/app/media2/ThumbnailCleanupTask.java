/*
 * Background jobs for a ThumbnailManagerImpl, chosen by kind. Kind 0 takes the manager's
 * pendingKeys set and nulls the field, then removes each key from every size map in
 * sizedThumbnailMaps while holding memoryCacheLock, and finally recycles the set. Any other kind
 * saves the focal points collected in promotedPoints as media extras, working from a pooled
 * snapshot, reusing pendingTasks as the entry buffer for each save and returning every PointF to
 * pointPool. Throwables from either job, checked ones included, leave run unchanged through
 * sneakyThrow.
 */
package app.media2;

import android.graphics.PointF;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.PooledEntry;
import app.collection.TaskUtils;
import app.util.StringFormatter;
import app.protobuf.ListUtils;
import app.protobuf.ObjectPools;
import app.protobuf.TraceKeyUtils;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.util.MediaOperations;

public final class ThumbnailCleanupTask implements Runnable {
    /**
     * 0 clears cached thumbnail keys; every other value saves focal points.
     */
    public final int kind;
    public final ThumbnailManagerImpl manager;

    public ThumbnailCleanupTask(ThumbnailManagerImpl manager, int i) {
        this.kind = i;
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    ThumbnailManagerImpl manager2 = this.manager;
                    // The set is detached before use, so this task owns it; a run that finds the
                    // field null does nothing.
                    HashSet<MediaKey> keys = manager2.pendingKeys;
                    manager2.pendingKeys = null;
                    if (keys != null) {
                        try {
                            String tag = LogConfig.TAG;
                            String galleryTag = manager2.getComponentName();
                            if (LogConfig.tlsDebugEnabled) {
                                galleryTag = TaskUtils.galleryTag(galleryTag);
                                String message = "clearCachedThumbnailKeys, clear cache keys of " + keys.size() + " media";
                                String message2 = message != null ? message.toString() : "null";
                                Log.println(2, galleryTag, message2);
                            }

                            HashMap<MediaKey, MediaInfoWithSize>[] hashMapArr = manager2.sizedThumbnailMaps;
                            int length = hashMapArr.length;
                            // Map edits happen under memoryCacheLock, which the inner finally
                            // releases even if a removal throws.
                            OwnerTrackingLock reentrantLock = manager2.memoryCacheLock;
                            if (reentrantLock != null) {
                                reentrantLock.lock();
                            } else {
                                if (!reentrantLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                    Trace.beginSection("acquire lock");
                                    try {
                                        reentrantLock.lock();
                                    } finally {
                                        Trace.endSection();
                                    }
                                }
                            }
                            try {
                                Iterator<MediaKey> it = keys.iterator();
                                app.protobuf.Preconditions.f(it, "iterator(...)");
                                while (it.hasNext()) {
                                    MediaKey next = it.next();
                                    app.protobuf.Preconditions.f(next, "next(...)");
                                    // Each key is removed from every size bucket; a null bucket is
                                    // skipped.
                                    for (int i = 0; i < length; i++) {
                                        HashMap<MediaKey, MediaInfoWithSize> hashMap = hashMapArr[i];
                                        if (hashMap != null) {
                                            hashMap.remove(next);
                                        }
                                    }
                                }
                            } finally {
                                reentrantLock.unlock();
                            }
                        } finally {
                            // This runs whether or not the removal throws, so the taken set is
                            // always handed to ObjectPools.recycleSet.
                            AtomicLong atomicLong = CollectionTracking.arrayListIds;
                            ObjectPools.recycleSet(keys);
                        }
                    }
                    return;
                default:
                    ThumbnailManagerImpl thumbnailManagerImpl = this.manager;
                    Stack<PointF> stack = thumbnailManagerImpl.pointPool;
                    ArrayList arrayList = thumbnailManagerImpl.pendingTasks;
                    HashMap<MediaKey, PointF> hashMap2 = thumbnailManagerImpl.promotedPoints;
                    // Nothing is logged, traced or saved when no focal points are waiting.
                    int size = hashMap2.size();
                    if (size != 0) {
                        String tag = LogConfig.TAG;
                        String galleryTag = thumbnailManagerImpl.getComponentName();

                        if (LogConfig.tlsDebugEnabled) {
                            galleryTag = TaskUtils.galleryTag(galleryTag);
                            String message = StringFormatter.wrapCount("saveThumbFocalPointsToMedia, start saving focal point(s) to ", " media", size);
                            String message2 = message != null ? message.toString() : "null";
                            Log.println(2, galleryTag, message2);
                        }
                        // Opens the trace section that the finally below ends, named with the
                        // point count.
                        app.util.StringFormatter.beginCountSection(size, "TM save thumb focal points [", "]", "sectionName");
                        // numSuccess counts saves not known to have failed; see the check after
                        // each request.
                        int numSuccess = 0;
                        try {
                            AtomicLong atomicLong = CollectionTracking.arrayListIds;
                            // The loop reads only the pooled map from obtainMapFrom.
                            // promotedPoints is cleared right away, so the live map is already
                            // empty while the saves run.
                            HashMap<MediaKey, PointF> points = ObjectPools.obtainMapFrom(hashMap2);
                            try {
                                hashMap2.clear();
                                MediaEvents mediaManager = (MediaEvents) thumbnailManagerImpl.lazyDiskCacheInit.getValue();
                                Iterator<Map.Entry<MediaKey, PointF>> entryIterator = points.entrySet().iterator();
                                while (entryIterator.hasNext()) {
                                    Map.Entry<MediaKey, PointF> entry = entryIterator.next();
                                    MediaKey mediaKey = entry.getKey();
                                    PointF value = entry.getValue();
                                    try {
                                        PlainList pool = PooledEntry.POOL;
                                        // Every save carries the version entry "tm.tfp.v" = 2. The
                                        // list is cleared in finally, so entries never carry over
                                        // into the next media's request.
                                        arrayList.add(TraceKeyUtils.makeEntry("tm.tfp.v", Integer.valueOf(2)));
                                        // Only non-centered focal points carry coordinates.
                                        if (Math.abs(value.x - 0.5f) > 0.001d || Math.abs(value.y - 0.5f) > 0.001d) {
                                            // For example, (0.5, 0.5004) is off by at most 0.0004,
                                            // so only the version is saved; (0.5, 0.52) is off by
                                            // 0.02 in y, so x and y are both added.
                                            arrayList.add(TraceKeyUtils.makeEntry("tm.tfp.x", Float.valueOf(value.x)));
                                            arrayList.add(TraceKeyUtils.makeEntry("tm.tfp.y", Float.valueOf(value.y)));
                                        }
                                        Task task = MediaOperations.putMediaExtrasAsync(mediaManager, mediaKey, arrayList);

                                        // A task that is still running counts as a success, as
                                        // does one that succeeded; only one completed without
                                        // success is left out. The logged total can therefore
                                        // include saves that later fail.
                                        if (task.isSucceeded() || !task.isCompleted()) {
                                            numSuccess++;
                                        }
                                    } finally {
                                        // This runs even if the request throws: the PointF returns
                                        // to pointPool for reuse, and the shared list is emptied
                                        // for the next entry.
                                        stack.push(value);
                                        ListUtils.clear(arrayList);
                                    }
                                }
                            } catch (Throwable th) {
                                // points is recycled on both the throwing path and, below, the
                                // normal one.
                                ObjectPools.recycleMap(points);
                                throw th;
                            }
                            ObjectPools.recycleMap(points);
                        } finally {
                            Trace.endSection();
                        }
                        // The completion log reports numSuccess, which may be smaller than size.
                        String tag2 = LogConfig.TAG;
                        String componentName = thumbnailManagerImpl.getComponentName();
                        if (LogConfig.tlsDebugEnabled) {
                            String completeTag = TaskUtils.galleryTag(componentName);
                            String message3 = StringFormatter.wrapCount("saveThumbFocalPointsToMedia, complete saving focal point(s) to ", " media", numSuccess);
                            String message4 = message3 != null ? message3.toString() : "null";
                            Log.println(2, completeTag, message4);
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw only ends the statement; the caught
            // throwable leaves unchanged.
            throw ThumbnailCleanupTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from waiting on the cache lock) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // With T erased the cast checks nothing, so any Throwable, checked or not, is thrown as it
        // is.
        throw (T) thrown;
    }
}
