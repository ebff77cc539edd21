/*
 * Decodes a single-frame photo thumbnail for one request and hands the result to every task
 * waiting on matching requests in the thumbnail manager. invoke checks that the request is still
 * pending, optionally takes a decode slot from a semaphore, adjusts the thread priority for larger
 * sizes, decodes the file descriptor into a Bitmap and wraps it as a MultiBitmapThumbnail. Holding
 * the manager's requestLock, it then removes the matching waiting entries, and after releasing the
 * lock it resolves their tasks. On failure it cancels or fails the waiters of this exact request
 * instead. A held permit is released on every exit from the decode step.
 */
package app.media2;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.util.BitmapDecoder;
import kotlin.jvm.functions.Function0;
import app.image.DescriptorImageSource;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.ObjectPools;
import kotlin.Unit;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.TaskContext;
import app.media2.DecodeProgressCallback;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.os.OperationCanceledException;
import android.os.Process;
import android.os.Trace;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ThumbnailDecodeTask3 implements Function0 {
    public final AssetFileDescriptor fileDescriptor;
    /**
     * Must be 1; any other count fails the request with IllegalArgumentException.
     */
    public final int frameCount;
    public final ExtendedMediaInfo mediaInfo;
    /**
     * May be null, in which case decoding runs without waiting for a slot.
     */
    public final Semaphore decodeSemaphore;
    public final ThumbnailRequestKey request;
    public final ThumbnailManagerImpl thumbnailManager;
    public final ThumbnailSize size;

    public ThumbnailDecodeTask3(ThumbnailSize size, ThumbnailManagerImpl thumbnailManager, ThumbnailRequestKey request, ExtendedMediaInfo mediaInfo, Semaphore semaphore, int frameCount, AssetFileDescriptor fileDescriptor) {
        this.size = size;
        this.thumbnailManager = thumbnailManager;
        this.request = request;
        this.mediaInfo = mediaInfo;
        this.decodeSemaphore = semaphore;
        this.frameCount = frameCount;
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public final Object invoke() {
        try {
            ThumbnailSize size = this.size;
            ThumbnailManagerImpl thumbnailManager = this.thumbnailManager;
            ThumbnailRequestKey request = this.request;
            ExtendedMediaInfo mediaInfo = this.mediaInfo;
            Semaphore semaphore = this.decodeSemaphore;
            int frameCount = this.frameCount;
            AssetFileDescriptor fileDescriptor = this.fileDescriptor;
            // Returned on success, and on a failure whose waiters were found; it becomes null when
            // a failure finds no pending entry.
            Unit success = Unit.INSTANCE;
            // Preconditions whether the request is still pending before any work, so a withdrawn request
            // costs no trace section or semaphore wait.
            if (ThumbnailManagerImpl.isNotPendingRequest(thumbnailManager, request)) {
                // This early cancellation is not caught by the decode step's handler, so the
                // waiting tasks are left untouched.
                throw new OperationCanceledException();
            }
            String sectionName = "TM decode photo thumb [" + size + "]";
            Preconditions.checkParameter(sectionName, "sectionName");
            Trace.beginSection(sectionName);
            try {
                // Set only when a permit was obtained, so the finally block never releases a
                // permit it did not take.
                int acquired = 0;
                if (semaphore != null) {
                    Trace.beginSection("TM acquire semaphore");
                    try {
                        // Up to ten waits for a decode slot; afterwards decoding goes on without one.
                        int attempt = 1;
                        while (true) {
                            if (attempt < 11) {
                                // Each attempt waits 200 ms, so ten attempts bound the wait at
                                // about two seconds, with a pending check after each timeout.
                                if (semaphore.tryAcquire(200L, TimeUnit.MILLISECONDS)) {
                                    acquired = 1;
                                    break;
                                } else if (ThumbnailManagerImpl.isNotPendingRequest(thumbnailManager, request)) {
                                    throw new OperationCanceledException();
                                } else {
                                    attempt++;
                                }
                            } else {
                                break;
                            }
                        }
                    } finally {
                        Trace.endSection();
                    }
                }
                try {
                    try {
                        // Preconditions again after the semaphore wait, since the request may have been
                        // withdrawn while this task was blocked.
                        if (ThumbnailManagerImpl.isNotPendingRequest(thumbnailManager, request)) {
                            throw new OperationCanceledException();
                        }
                        // Sizes at or above SMALL_SCREEN_INNER change the thread's priority. -10
                        // raises it for media being processed by the camera or when the cache is
                        // disabled. 19, the lowest Android level, lowers it when the cache is
                        // enabled. Smaller sizes keep the current priority.
                        if (size.compareTo(ThumbnailSize.SMALL_SCREEN_INNER) >= 0) {
                            if (mediaInfo.getProcessingState() == MediaKind.PROCESSING_BY_CAMERA) {
                                String str = LogConfig.TAG;
                                thumbnailManager.getLogTag();
                                Process.setThreadPriority(-10);
                            } else if (thumbnailManager.isCacheEnabled) {
                                String str2 = LogConfig.TAG;
                                thumbnailManager.getLogTag();
                                Process.setThreadPriority(19);
                            } else {
                                String str3 = LogConfig.TAG;
                                thumbnailManager.getLogTag();
                                Process.setThreadPriority(-10);
                            }
                        } else {
                            String str4 = LogConfig.TAG;
                            thumbnailManager.getLogTag();
                        }
                        // Only single-frame decoding is handled; the handler below catches this
                        // exception and fails the waiters.
                        if (frameCount != 1) {
                            throw new IllegalArgumentException("Invalid frame count: " + frameCount + ".");
                        }
                        // The LongRef starts at zero and is shared with the progress callback,
                        // which also receives the request and the media info.
                        LongRef longRef = new LongRef();
                        longRef.element = 0L;
                        ColorSpace colorSpace = ImageDecodeSettings.defaultColorSpace;
                        DescriptorImageSource imageSource = new DescriptorImageSource(fileDescriptor, 3);
                        String mimeType = mediaInfo.getMimeType();
                        CancellationToken cancellationToken = CancellationToken.EMPTY;
                        DecodeProgressCallback progressCallback = new DecodeProgressCallback(thumbnailManager, size, longRef, request, mediaInfo);
                        Preconditions.checkParameter(cancellationToken, "cancellationToken");
                        Bitmap bitmap = BitmapDecoder.decode(imageSource, mimeType, cancellationToken, 0L, progressCallback);
                        thumbnailManager.getLogTag();
                        // A request withdrawn during decoding is detected here, and the finished
                        // bitmap is not delivered.
                        if (ThumbnailManagerImpl.isNotPendingRequest(thumbnailManager, request)) {
                            throw new OperationCanceledException();
                        }
                        // The thumbnail is tagged with the manager's request object for this
                        // media, size and frame count, and the bitmap is tagged with that object's
                        // size.
                        MediaInfoWithSize thumbnailRequest2 = thumbnailManager.createThumbnailRequest(mediaInfo, size, frameCount);
                        // Opacity is measured once and stored with the bitmap.
                        boolean isFullyOpaque = BitmapUtils.isFullyOpaque(bitmap);
                        ThumbnailSource modelPartOptions = ThumbnailSource.MEDIA;
                        ThumbnailSize requestSize = thumbnailRequest2.size;
                        List bitmaps = Preconditions.listOf(new SizedBitmap(requestSize, bitmap, isFullyOpaque, 0L));
                        MultiBitmapThumbnail multiBitmapThumbnail = new MultiBitmapThumbnail(thumbnailRequest2, bitmaps, modelPartOptions);
                        thumbnailManager.getLogTag();
                        // requestLock guards pendingRequests and is held only while that map is
                        // read and changed.
                        OwnerTrackingLock ownerTrackingLock = thumbnailManager.requestLock;
                        if (ownerTrackingLock != null) {
                            ownerTrackingLock.lock();
                        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                            Trace.beginSection("acquire lock");
                            try {
                                ownerTrackingLock.lock();
                            } finally {
                                Trace.endSection();
                            }
                        }
                        PlainList tasks;
                        try {
                            AtomicLong atomicLong = CollectionTracking.arrayListIds;
                            tasks = ObjectPools.obtainList();
                            // isSameRequest ignores the priority token, so every pending entry for
                            // the same media, size, rotation and processing state is taken and
                            // removed. Each entry's value is a list of waiting tasks.
                            Iterator it = thumbnailManager.pendingRequests.entrySet().iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                Preconditions.checkExpression(next, "next(...)");
                                Map.Entry entry = (Map.Entry) next;
                                if (((ThumbnailRequestKey) entry.getKey()).isSameRequest(request)) {
                                    tasks.add(entry.getValue());
                                    it.remove();
                                }
                            }
                        } finally {
                            ownerTrackingLock.unlock();
                        }
                        // Tasks are resolved after the lock is released, so their callbacks run
                        // without holding requestLock.
                        Iterator it = tasks.iterator();
                        Preconditions.checkExpression(it, "iterator(...)");
                        while (it.hasNext()) {
                            Object next = it.next();
                            Preconditions.checkExpression(next, "next(...)");
                            PlainList plainList = (PlainList) next;
                            Iterator it2 = plainList.iterator();
                            Preconditions.checkExpression(it2, "iterator(...)");
                            while (it2.hasNext()) {
                                Object next2 = it2.next();
                                Preconditions.checkExpression(next2, "next(...)");
                                ((TaskContext) next2).resolve(multiBitmapThumbnail);
                            }
                            AtomicLong atomicLong2 = CollectionTracking.arrayListIds;
                            // Each waiter list, and then the outer list, goes back to the object
                            // pool once resolved, and must not be used afterwards.
                            ObjectPools.recycleList(plainList);
                        }
                        AtomicLong atomicLong3 = CollectionTracking.arrayListIds;
                        ObjectPools.recycleList(tasks);
                    } catch (Throwable error) {
                        OwnerTrackingLock ownerTrackingLock = thumbnailManager.requestLock;
                        if (ownerTrackingLock != null) {
                            ownerTrackingLock.lock();
                        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                            Trace.beginSection("acquire lock");
                            try {
                                ownerTrackingLock.lock();
                            } finally {
                                Trace.endSection();
                            }
                        }
                        PlainList tasks;
                        try {
                            // Unlike the success path, this removal uses equals, which also
                            // compares the token, so only this exact request's waiters are
                            // cancelled or failed.
                            tasks = (PlainList) thumbnailManager.pendingRequests.remove(request);
                        } finally {
                            ownerTrackingLock.unlock();
                        }
                        if (tasks != null) {
                            // Cancellation cancels the waiters; any other error is passed to them
                            // through fail.
                            if (error instanceof OperationCanceledException) {
                                Iterator it = tasks.iterator();
                                Preconditions.checkExpression(it, "iterator(...)");
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    Preconditions.checkExpression(next, "next(...)");
                                    ((TaskContext) next).cancel();
                                }
                            } else {
                                Iterator it = tasks.iterator();
                                Preconditions.checkExpression(it, "iterator(...)");
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    Preconditions.checkExpression(next, "next(...)");
                                    ((TaskContext) next).fail(error);
                                }
                            }
                            AtomicLong atomicLong = CollectionTracking.arrayListIds;
                            ObjectPools.recycleList(tasks);
                        } else {
                            // No pending entry means there is no waiter to notify, and invoke
                            // returns null instead of Unit.
                            success = null;
                        }
                    }
                } finally {
                    // The permit is released whether decoding succeeded or failed.
                    if (acquired != 0 && semaphore != null) {
                        semaphore.release();
                    }
                }
            } finally {
                Trace.endSection();
            }
            return success;
        } catch (Throwable thrown) {
            // Errors raised outside the decode step's own handler, such as an early cancellation
            // or an interrupted semaphore wait, leave invoke here unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
