/*
 * Runs when a thumbnail task completes and removes that task from ThumbnailManagerImpl's tables.
 * Kind 0 removes it from loadTasks under loadLock, and any other kind removes it from decodeTasks
 * under decodeLock. The lock is released in a finally block, and refreshState runs only after an
 * entry was actually removed.
 */
package app.media2;

import android.os.Trace;

import app.task.OwnerTrackingLock;
import app.task.Task;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ThumbnailRemovalAction implements Function1 {
    public final int kind;

    public final ThumbnailManagerImpl manager;
    public final ThumbnailRequestKey key;
    public final Task task;

    public ThumbnailRemovalAction(ThumbnailManagerImpl manager, ThumbnailRequestKey key, Task task, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.key = key;
        this.task = task;
    }

    @Override
    public final Object invoke(Object result) {
        ThumbnailManagerImpl manager = this.manager;
        Task task = this.task;
        ThumbnailRequestKey key = this.key;
        switch (this.kind) {
            case 0:
                {
                    OwnerTrackingLock lock = manager.loadLock;
                    if (lock != null) {
                        lock.lock();
                    } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                        // A trace section marks the wait when the lock is not obtained within 100
                        // ms.
                        Trace.beginSection("acquire lock");
                        try {
                            lock.lock();
                        } finally {
                            Trace.endSection();
                        }
                    }
                    try {
                        // The entry is removed only while the key still maps to this task, so a
                        // newer task stored under the same key stays; the result argument is not
                        // used.
                        if (manager.loadTasks.remove(key, task)) {
                            manager.refreshState();
                        }
                    } finally {
                        lock.unlock();
                    }
                    // Unit is the Function1 result, since the action has no value to return.
                    return Unit.INSTANCE;
                }
            default:
                {
                    OwnerTrackingLock lock = manager.decodeLock;
                    if (lock != null) {
                        lock.lock();
                    } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                        Trace.beginSection("acquire lock");
                        try {
                            lock.lock();
                        } finally {
                            Trace.endSection();
                        }
                    }
                    try {
                        // This is the same conditional removal, applied to decode tasks.
                        if (manager.decodeTasks.remove(key, task)) {
                            manager.refreshState();
                        }
                    } finally {
                        lock.unlock();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
