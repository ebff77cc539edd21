/*
 * A task-completion callback bound to one thumbnail request key. After a decode task ends without
 * success, it clears that key's waiters from one of ThumbnailManagerImpl's two waiting maps: the
 * negative cache in mode 0, pending requests otherwise. Each path lowers the decoding counter,
 * removes the key's list under the matching lock, succeeds every waiting context after the lock is
 * released, and returns the list to the object pool. A successful task changes nothing here.
 */
package app.media2;

import android.os.Trace;

import app.collection.CollectionTracking;
import app.collection.PlainList;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskContext;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailDecodeCallback implements Function1 {

	public final ThumbnailManagerImpl thumbnailManager;
	public final ThumbnailRequestKey key;
	public final int mode;

	// When decoding did not succeed, completes every request still waiting in the negative cache for the key.
	private static Unit releaseNegativeCacheWaiters(ThumbnailManagerImpl thumbnailManagerImpl, ThumbnailRequestKey thumbnailRequestKey, Task task) {
		Intrinsics.checkNotNullParameter(task, "it");
		// Only failed or unfinished tasks are handled here, so a successful decode leaves the
		// waiting list for another path to complete.
		if (!task.isSucceeded()) {
			// The trace counter follows requestCounter, which drops by one for each failed decode.
			Trace.setCounter("tm.decoding.core", thumbnailManagerImpl.requestCounter.decrementAndGet());
			OwnerTrackingLock ownerTrackingLock = thumbnailManagerImpl.negativeCacheLock;
			if (ownerTrackingLock != null) {
				ownerTrackingLock.lock();
			} else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
				Trace.beginSection("acquire lock");
				try {
					ownerTrackingLock.lock();
				} catch (Throwable th) {
					Trace.endSection();
					throw th;
				}
				Trace.endSection();
			}
			PlainList plainList;
			try {
				// The whole list is taken out of the map while the lock is held, so a request
				// added later starts a new list.
				plainList = (PlainList) thumbnailManagerImpl.negativeCache.remove(thumbnailRequestKey);
			} finally {
				ownerTrackingLock.unlock();
			}
			// The waiters are completed after unlock, so any code run by succeed() does not run
			// while the lock is held.
			if (plainList != null) {
				Iterator it = plainList.iterator();
				Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
				while (it.hasNext()) {
					Object next = it.next();
					Intrinsics.checkNotNullExpressionValue(next, "next(...)");
					((TaskContext) next).succeed();
				}
				AtomicLong counter = CollectionTracking.counter;
				// The list has already left the map, so it can go back to the pool; it must not be
				// touched after this.
				ObjectPools.recycleList(plainList);
			}
		}
		return Unit.INSTANCE;
	}

	// When decoding did not succeed, completes every pending request for the key.
	private static Unit releasePendingWaiters(ThumbnailManagerImpl thumbnailManagerImpl, ThumbnailRequestKey thumbnailRequestKey, Task task) {
		Intrinsics.checkNotNullParameter(task, "it");
		if (!task.isSucceeded()) {
			// The same steps as above, but on pendingRequests under pendingLock.
			Trace.setCounter("tm.decoding.core", thumbnailManagerImpl.requestCounter.decrementAndGet());
			OwnerTrackingLock ownerTrackingLock = thumbnailManagerImpl.pendingLock;
			if (ownerTrackingLock != null) {
				ownerTrackingLock.lock();
			} else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
				Trace.beginSection("acquire lock");
				try {
					ownerTrackingLock.lock();
				} catch (Throwable th) {
					Trace.endSection();
					throw th;
				}
				Trace.endSection();
			}
			PlainList plainList;
			try {
				plainList = (PlainList) thumbnailManagerImpl.pendingRequests.remove(thumbnailRequestKey);
			} finally {
				ownerTrackingLock.unlock();
			}
			if (plainList != null) {
				Iterator it = plainList.iterator();
				Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
				while (it.hasNext()) {
					Object next = it.next();
					Intrinsics.checkNotNullExpressionValue(next, "next(...)");
					((TaskContext) next).succeed();
				}
				AtomicLong counter = CollectionTracking.counter;
				ObjectPools.recycleList(plainList);
			}
		}
		return Unit.INSTANCE;
	}

	public ThumbnailDecodeCallback(ThumbnailManagerImpl thumbnailManagerImpl, ThumbnailRequestKey thumbnailRequestKey, int i) {
		// mode is read on each invoke: 0 targets the negative cache and any other value targets
		// pending requests.
		this.mode = i;
		this.thumbnailManager = thumbnailManagerImpl;
		this.key = thumbnailRequestKey;
	}

	@Override
	public final Object invoke(Object obj) {
		ThumbnailManagerImpl thumbnailManagerImpl = this.thumbnailManager;
		ThumbnailRequestKey thumbnailRequestKey = this.key;
		switch (this.mode) {
			case 0:
				return releaseNegativeCacheWaiters(thumbnailManagerImpl, thumbnailRequestKey, (Task) obj);
			default:
				return releasePendingWaiters(thumbnailManagerImpl, thumbnailRequestKey, (Task) obj);
		}
	}
}
