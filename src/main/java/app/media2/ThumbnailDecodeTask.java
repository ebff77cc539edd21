/*
 * Runs one thumbnail decode request when invoked with a TaskContext, for a video (kind 0) or a
 * photo (kind 1), depending on which constructor built it. Each run registers a MediaTask2 with
 * the cancellation pool, passes the registration out through holder, and then joins the manager's
 * waiter list for the request key under a lock. The first waiter for a key opens the file
 * descriptor on the manager's handler and chains the decode on an executor. It also records the
 * decode task in a map, so that later HIGH-priority waiters can move it forward in its queue. A
 * request already cancelled on entry completes its TaskContext without decoding.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.os.Trace;
import android.util.Log;

import callbacks.FileDescriptorLoader;
import callbacks.VideoDecodeContinuation;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.protobuf.TaskQueueOps;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Registration;
import app.task.Task;
import app.task.TaskContext;
import app.task.TaskPriority;
import app.collection.PlainList;
import app.collection.TaskUtils;

import java.io.Closeable;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class ThumbnailDecodeTask implements Function1 {
    /**
     * 0 selects the video path and 1 the photo path; each constructor sets it.
     */
    public final int kind;
    /**
     * Receives the Registration returned by pool.register.
     */
    public final ObjectRef holder;
    public final CancellationToken pool;
    public final ThumbnailManagerImpl manager;
    public final ThumbnailSize sizeClass;
    public final MediaInfo2 source;
    public final int rotation;
    /**
     * Only the FLAG_HIGH_PRIORITY bit is read, to choose the decode priority.
     */
    public final long flags;
    public final ThumbnailRequestKey request;
    /**
     * This caller's priority; HIGH lets a caller joining an existing decode move that decode
     * forward.
     */
    public final TaskPriority priority;

    public ThumbnailDecodeTask(ObjectRef holder, CancellationToken pool, ThumbnailManagerImpl manager, ThumbnailSize sizeClass, ExtendedMediaInfo source, int rotation, long flags, ThumbnailRequestKey request, TaskPriority priority) {
        this.kind = 1;
        this.holder = holder;
        this.pool = pool;
        this.manager = manager;
        this.sizeClass = sizeClass;
        this.source = source;
        this.rotation = rotation;
        this.flags = flags;
        this.request = request;
        this.priority = priority;
    }

    /**
     * Video constructor: it takes the same values as the photo constructor in a different
     * parameter order, with an ExtendedMediaInfo2 source.
     */
    public ThumbnailDecodeTask(ObjectRef holder, CancellationToken pool, ThumbnailManagerImpl manager, ExtendedMediaInfo2 source, int rotation, long flags, ThumbnailSize sizeClass, ThumbnailRequestKey request, TaskPriority priority) {
        this.kind = 0;
        this.holder = holder;
        this.pool = pool;
        this.manager = manager;
        this.source = source;
        this.rotation = rotation;
        this.flags = flags;
        this.sizeClass = sizeClass;
        this.request = request;
        this.priority = priority;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            // Any kind other than 0 takes the photo path.
            switch (this.kind) {
                case 0:
                    return decodeVideoThumbnail((TaskContext) arg);
                default:
                    return decodePhotoThumbnail((TaskContext) arg);
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the decode paths propagate unchecked.
            throw sneakyThrow(thrown);
        }
    }

    private Object decodeVideoThumbnail(TaskContext taskControl) throws Exception {
        Intrinsics.checkNotNullParameter(taskControl, "taskControl");
        ThumbnailManagerImpl manager = this.manager;
        ExtendedMediaInfo2 video = (ExtendedMediaInfo2) this.source;
        ThumbnailRequestKey request = this.request;
        Registration registration = this.pool.register(new MediaTask2(manager, video, this.sizeClass, taskControl, request, 7));
        // The registration is published through holder before the cancel check, so holder is set
        // on every path.
        this.holder.element = registration;
        if (!TaskExtensionsKt.isCancelRequested(taskControl)) {
            OwnerTrackingLock lock = manager.negativeCacheLock;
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
            // In this method, both maps are read and written only while manager.negativeCacheLock
            // is held.
            HashMap waiters = manager.negativeCache;
            HashMap decodes = manager.fallbackCache;
            // Only the first request for a key starts a decode; later ones wait on it.
            boolean isNewRequest;
            try {
                // A key's waiter list comes from the object pool on the first request and collects
                // every TaskContext waiting on that decode.
                PlainList waiting = (PlainList) waiters.get(request);
                if (waiting == null) {
                    manager.getLogName();
                    PlainList created = ObjectPools.obtainList();
                    created.add(taskControl);
                    waiters.put(request, created);
                    isNewRequest = true;
                } else {
                    manager.getLogName();
                    waiting.add(taskControl);
                    // A HIGH caller joining an existing decode asks the task's executor, or its
                    // post handler when it has no executor, to run it sooner.
                    if (this.priority == TaskPriority.HIGH) {
                        Task task = (Task) decodes.get(request);
                        if (task != null) {
                            Object queue = task.executor;
                            if (queue == null) {
                                queue = task.postHandler;
                            }
                            if (queue != null) {
                                TaskQueueOps.prioritize(queue, task);
                            }
                        }
                    }
                    isNewRequest = false;
                }
            } finally {
                lock.unlock();
            }
            if (isNewRequest) {
                // Example: flags with the FLAG_HIGH_PRIORITY bit set give HIGH; any other flags
                // give DEFAULT.
                TaskPriority taskPriority = (this.flags & MediaKeyIds.FLAG_HIGH_PRIORITY) == 0L ? TaskPriority.DEFAULT : TaskPriority.HIGH;
                MediaKey key = video.getKey();
                ThumbnailSize embedded = ThumbnailSize.EMBEDDED;
                MediaKind mediaKind = video.getLocation();
                int rotation = this.rotation;
                // The decode is keyed by a new request at EMBEDDED size for the video, with this
                // caller's rotation and the priority just derived.
                ThumbnailRequestKey largeRequest = new ThumbnailRequestKey(key, embedded, rotation, mediaKind, taskPriority);
                OwnerTrackingLock largeLock = manager.negativeCacheLock;
                if (largeLock != null) {
                    largeLock.lock();
                } else if (!largeLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    Trace.beginSection("acquire lock");
                    try {
                        largeLock.lock();
                    } finally {
                        Trace.endSection();
                    }
                }
                try {
                    // If no waiter list exists for that rebuilt key, the request is logged at warn
                    // level (5) as cancelled before starting, and nothing is opened.
                    if (waiters.get(largeRequest) == null) {
                        String tag = TaskUtils.logTag(manager.getLogName());
                        Log.println(5, tag, "decodeVideoThumbnailCore, decoding large thumbnail for video "
                                + video.getKey() + " has been cancelled before starting");
                        return Unit.INSTANCE;
                    }
                } finally {
                    largeLock.unlock();
                }
                // Counts started core decodes for tracing.
                Trace.setCounter("tm.decoding.core", manager.requestCounter.incrementAndGet());
                // The file descriptor is opened on manager.handler and DecodeCompletionAction is
                // attached to that step. The decode then continues on the video decode executor
                // with CancellationToken.NONE rather than this caller's token.
                Task openTask = TaskUtils.callOnHandler(AssetFileDescriptor.class, manager.handler, new FileDescriptorLoader(manager, video, largeRequest, 21));
                openTask.addContinuation(new DecodeCompletionAction(manager, largeRequest, 1));
                Task decodeTask = openTask.continueWith(Unit.class, manager.getVideoDecodeExecutor(), taskPriority, CancellationToken.NONE,
                        new VideoDecodeContinuation(openTask, manager, taskPriority, largeRequest, video, rotation));
                largeLock.lock();
                Task existing;
                try {
                    // putIfAbsent keeps any task already stored for the key; until this insert, a
                    // HIGH waiter finds no task to prioritize.
                    existing = (Task) decodes.putIfAbsent(largeRequest, decodeTask);
                } finally {
                    largeLock.unlock();
                }
                // The removal action is attached only when this task was the one stored, so a key
                // never gets two removal actions from competing inserts.
                if (existing == null) {
                    manager.getLogName();
                    decodeTask.addContinuation(new ThumbnailRemovalAction(manager, largeRequest, decodeTask, 1));
                }
            }
            return Unit.INSTANCE;
        }
        manager.getLogName();
        // Cancelled on entry: the TaskContext completes successfully without joining any waiter
        // list.
        taskControl.succeed();
        return Unit.INSTANCE;
    }

    private Object decodePhotoThumbnail(TaskContext taskControl) throws Exception {
        Intrinsics.checkNotNullParameter(taskControl, "taskControl");
        ThumbnailManagerImpl manager = this.manager;
        ExtendedMediaInfo photo = (ExtendedMediaInfo) this.source;
        ThumbnailSize sizeClass = this.sizeClass;
        ThumbnailRequestKey request = this.request;
        Registration registration = this.pool.register(new MediaTask2(manager, photo, sizeClass, taskControl, request, 6));
        ObjectRef holder = this.holder;
        holder.element = registration;
        if (!TaskExtensionsKt.isCancelRequested(taskControl)) {
            // Same join-or-start scheme as the video path, guarded by manager.pendingLock over
            // pendingRequests and pendingDecodes.
            OwnerTrackingLock lock = manager.pendingLock;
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
            HashMap waiters = manager.pendingRequests;
            HashMap decodes = manager.pendingDecodes;
            // Only the first request for a key starts a decode; later ones wait on it.
            boolean isNewRequest;
            try {
                PlainList waiting = (PlainList) waiters.get(request);
                if (waiting == null) {
                    PlainList created = ObjectPools.obtainList();
                    created.add(taskControl);
                    waiters.put(request, created);
                    isNewRequest = true;
                } else {
                    waiting.add(taskControl);
                    if (this.priority == TaskPriority.HIGH) {
                        Task task = (Task) decodes.get(request);
                        if (task != null) {
                            Object queue = task.executor;
                            if (queue == null) {
                                queue = task.postHandler;
                            }
                            if (queue != null) {
                                TaskQueueOps.prioritize(queue, task);
                            }
                        }
                    }
                    isNewRequest = false;
                }
            } finally {
                lock.unlock();
            }
            if (isNewRequest) {
                Semaphore semaphore;
                Executor executor;
                // Sizes ordered at or after SMALL_SCREEN_INNER use the main decode semaphore and
                // executor, and smaller sizes use the small-decode pair. The chosen semaphore is
                // passed to ThumbnailDecodeTask2, which runs on the chosen executor.
                if (sizeClass.compareTo(ThumbnailSize.SMALL_SCREEN_INNER) >= 0) {
                    semaphore = manager.decodeSemaphore;
                    executor = (Executor) manager.lazyDecodeHolder.getValue();
                } else {
                    semaphore = manager.smallDecodeSemaphore;
                    executor = (Executor) manager.lazyBitmapPool.getValue();
                }
                TaskPriority taskPriority = (this.flags & MediaKeyIds.FLAG_HIGH_PRIORITY) == 0L ? TaskPriority.DEFAULT : TaskPriority.HIGH;
                MediaKey key = photo.getKey();
                MediaKind mediaKind = photo.getLocation();
                int rotation = this.rotation;
                // Unlike the video path, the rebuilt key keeps this request's size class.
                ThumbnailRequestKey decodeRequest = new ThumbnailRequestKey(key, sizeClass, rotation, mediaKind, taskPriority);
                OwnerTrackingLock decodeLock = manager.pendingLock;
                if (decodeLock != null) {
                    decodeLock.lock();
                } else if (!decodeLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    Trace.beginSection("acquire lock");
                    try {
                        decodeLock.lock();
                    } finally {
                        Trace.endSection();
                    }
                }
                try {
                    // Same check as for video: no waiter list for the rebuilt key means the
                    // request counts as cancelled before starting and nothing is decoded.
                    if (waiters.get(decodeRequest) == null) {
                        String tag = TaskUtils.logTag(manager.getLogName());
                        MediaKey photoKey = photo.getKey();
                        Log.println(5, tag, "decodePhotoThumbnailCore, decoding " + sizeClass
                                + " thumbnail for photo " + photoKey + " has been cancelled before starting");
                        return Unit.INSTANCE;
                    }
                } finally {
                    decodeLock.unlock();
                }
                Trace.setCounter("tm.decoding.core", manager.requestCounter.incrementAndGet());
                Task openTask = TaskUtils.callOnHandler(AssetFileDescriptor.class, manager.handler, new FileDescriptorLoader(manager, photo, decodeRequest, sizeClass));
                openTask.addContinuation(new DecodeCompletionAction(manager, decodeRequest, 0));
                Task decodeTask = openTask.continueWith(Unit.class, executor, taskPriority, CancellationToken.NONE,
                        new ThumbnailDecodeTask2(openTask, manager, executor, taskPriority, decodeRequest, sizeClass, photo, semaphore, rotation));
                decodeLock.lock();
                Task existing;
                try {
                    existing = (Task) decodes.putIfAbsent(decodeRequest, decodeTask);
                } finally {
                    decodeLock.unlock();
                }
                // As on the video path, only a decode task that was actually stored for the key
                // gets a ThumbnailRemovalAction.
                if (existing == null) {
                    manager.getLogName();
                    decodeTask.addContinuation(new ThumbnailRemovalAction(manager, decodeRequest, decodeTask, 0));
                }
            }
            return Unit.INSTANCE;
        }
        // Cancelled on entry: unlike the video path, the registration made above is closed before
        // the TaskContext completes.
        manager.getLogName();
        ((Closeable) holder.element).close();
        taskControl.succeed();
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to a generic type lets a checked throwable leave without a throws
        // clause; the method never returns normally.
        throw (T) thrown;
    }
}
