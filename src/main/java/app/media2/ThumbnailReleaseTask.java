/*
 * Withdraws a single waiting request instead of a whole list, using the same maps and locks as
 * ThumbnailDecodeCallback. The key's list is dropped only when this request was its last entry.
 */
package app.media2;

import android.os.Trace;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.TaskContext;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

// Detaches a request from its key's waiting list (mode 0: pending requests, otherwise the negative cache) and completes it.
public final class ThumbnailReleaseTask implements Runnable {

	public final ThumbnailManagerImpl thumbnailManager;
	public final TaskContext request;
	public final ThumbnailRequestKey key;
	public final int mode;

	public ThumbnailReleaseTask(ThumbnailManagerImpl thumbnailManagerImpl, TaskContext taskContext, ThumbnailRequestKey thumbnailRequestKey, MediaInfo2 mediaInfo2, int i) {
		this.mode = i;
		this.thumbnailManager = thumbnailManagerImpl;
		this.request = taskContext;
		this.key = thumbnailRequestKey;
	}

	@Override
	public final void run() {
		PlainList plainList;
		TaskContext taskContext = this.request;
		ThumbnailManagerImpl thumbnailManagerImpl = this.thumbnailManager;
		ThumbnailRequestKey thumbnailRequestKey = this.key;
		// Both branches run the same steps and differ only in which map and lock they use.
		switch (this.mode) {
			case 0:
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
				try {
					HashMap map = thumbnailManagerImpl.pendingRequests;
					plainList = (PlainList) map.get(thumbnailRequestKey);
					// The key is removed and its list recycled only when the list held this
					// request and is now empty. For example, with [a, b], removing a leaves [b]
					// under the key, and removing b afterwards clears it.
					if (plainList != null && plainList.remove(taskContext) && plainList.isEmpty()) {
						String str = LogConfig.TAG;
						thumbnailManagerImpl.getComponentName();
						map.remove(thumbnailRequestKey);
						AtomicLong counter = CollectionTracking.counter;
						ObjectPools.recycleList(plainList);
					}
				} finally {
					ownerTrackingLock.unlock();
				}
				// Completed outside the lock, and whether or not the request was found in the
				// list.
				taskContext.succeed();
				return;
			default:
				OwnerTrackingLock ownerTrackingLock2 = thumbnailManagerImpl.negativeCacheLock;
				if (ownerTrackingLock2 != null) {
					ownerTrackingLock2.lock();
				} else if (!ownerTrackingLock2.tryLock(100L, TimeUnit.MILLISECONDS)) {
					Trace.beginSection("acquire lock");
					try {
						ownerTrackingLock2.lock();
					} catch (Throwable th2) {
						Trace.endSection();
						throw th2;
					}
					Trace.endSection();
				}
				try {
					HashMap map2 = thumbnailManagerImpl.negativeCache;
					plainList = (PlainList) map2.get(thumbnailRequestKey);
					// The same rule as the pending branch, applied to the negative cache under
					// negativeCacheLock.
					if (plainList != null && plainList.remove(taskContext) && plainList.isEmpty()) {
						String str2 = LogConfig.TAG;
						thumbnailManagerImpl.getComponentName();
						map2.remove(thumbnailRequestKey);
						AtomicLong counter2 = CollectionTracking.counter;
						ObjectPools.recycleList(plainList);
					}
				} finally {
					ownerTrackingLock2.unlock();
				}
				taskContext.succeed();
				return;
		}
	}
}
