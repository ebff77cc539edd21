package app.media2;

import android.os.OperationCanceledException;
import android.os.Trace;
import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskContext;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Continuation of the task that opens a media file for a thumbnail decode. When the file could
 * not be opened (or the open was cancelled), no decode follows: the decoding counter is lowered
 * and every task waiting on the request gets the failure (or the cancellation). kind 0 serves a
 * photo request (waiters in pendingRequests under pendingLock), any other kind a video request
 * (waiters in negativeCache under negativeCacheLock).
 */
public final class DecodeCompletionAction implements Function1 {
    public final ThumbnailManagerImpl manager;
    public final ThumbnailRequestKey request;
    public final int kind;

    public DecodeCompletionAction(ThumbnailManagerImpl manager, ThumbnailRequestKey request, int kind) {
        this.manager = manager;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        Task openTask = (Task) arg;
        // Only a failed or cancelled open ends the request here. A successful one goes on to the
        // decode.
        if (openTask.isSucceeded()) {
            return Unit.INSTANCE;
        }
        ThumbnailManagerImpl manager = this.manager;
        // No decode will run, so the decoding counter is lowered here. The trace counter shows the
        // new value.
        Trace.setCounter("tm.decoding.core", manager.requestCounter.decrementAndGet());
        OwnerTrackingLock lock = this.kind == 0 ? manager.pendingLock : manager.negativeCacheLock;
        HashMap waiters = this.kind == 0 ? manager.pendingRequests : manager.negativeCache;
        // A wait longer than 100 ms gets its own trace section, so slow lock waits show in traces.
        // The lock is taken either way.
        if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        // Waiters are gathered under the lock but told after it is released, so no task callback
        // runs while it is held.
        PlainList tasks = ObjectPools.obtainList();
        try {
            // Requests that differ only in priority share the decode, so all of them are told.
            Iterator it = waiters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (((ThumbnailRequestKey) entry.getKey()).isSameRequest(this.request)) {
                    tasks.addAll((PlainList) entry.getValue());
                    // Removing the entry keeps a later completion from telling the same tasks
                    // again.
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
        Throwable error = openTask.getError();
        // Logged at warn level for every failed open, cancelled ones included.
        Log.println(5, TaskUtils.logTag(manager.getLogName()), "decodeThumbnailCore, unable to open media " + this.request.mediaKey + " for its thumbnail: " + error);
        try {
            for (Object task : tasks) {
                // A null error or an OperationCanceledException counts as cancellation. Any other
                // error fails each task.
                if (error == null || error instanceof OperationCanceledException) {
                    ((TaskContext) task).cancel();
                } else {
                    ((TaskContext) task).fail(error);
                }
            }
        } finally {
            // The pooled list is returned even when a task's callback throws.
            ObjectPools.recycleList(tasks);
        }
        return Unit.INSTANCE;
    }
}
