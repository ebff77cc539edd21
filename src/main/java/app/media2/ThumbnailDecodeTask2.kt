/*
 * Runs once mediaSource has produced an AssetFileDescriptor. If the request is no longer pending,
 * the descriptor goes to a GalleryTask on the bitmap pool. Otherwise a ThumbnailDecodeTask3 is
 * scheduled on the given executor and priority, and a GalleryTask continuation is attached to it.
 * The decode task is then recorded in pendingDecodes under the request key while pendingLock is
 * held.
 */
package app.media2

import android.content.res.AssetFileDescriptor
import android.os.Trace
import app.core.GalleryTask
import app.task.TaskPriority
import kotlin.jvm.functions.Function0 as Action
import app.task.CancellationToken
import app.task.Task
import com.taltato.gallery.media.ThumbnailManagerImpl
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class ThumbnailDecodeTask2(
    private val mediaSource: Task<*>,
    private val thumbnailManager: ThumbnailManagerImpl,
    private val executor: Executor,
    private val priority: TaskPriority,
    private val request: ThumbnailRequestKey,
    private val loaderFactory: ThumbnailSize,
    private val photoInfo: ExtendedMediaInfo,
    private val lock: Semaphore,
    private val flags: Int,
) : Action<Any> {
    override fun invoke(): Any {
        // A result of any other type throws ClassCastException here.
        val fd = mediaSource.result as AssetFileDescriptor
        val requestKey = request
        val impl = thumbnailManager
        // For a request that is no longer pending, the decoding counter is lowered and the
        // descriptor is closed by a HIGH-priority task on the bitmap pool.
        if (ThumbnailManagerImpl.isNotPendingRequest(impl, requestKey)) {
            // Publishes the decremented request count as the tm.decoding.core trace counter.
            Trace.setCounter("tm.decoding.core", impl.requestCounter.decrementAndGet().toLong())
            Task.callWithPriority(
                Unit::class.java,
                impl.lazyBitmapPool.value as Executor,
                TaskPriority.HIGH,
                CancellationToken.EMPTY,
                GalleryTask(impl, fd, null, null, 16),
            )
        } else {
            val callWithPriority =
                Task.callWithPriority(
                    Unit::class.java,
                    executor,
                    priority,
                    CancellationToken.EMPTY,
                    ThumbnailDecodeTask3(
                        loaderFactory,
                        impl,
                        requestKey,
                        photoInfo,
                        lock,
                        flags,
                        fd,
                    ),
                )
            // The continuation is attached to the decode task and receives the same executor,
            // request and descriptor.
            callWithPriority.addContinuation(
                GalleryTask(impl, executor, requestKey, fd, 14),
            )
            val pendingLock = impl.pendingLock
            if (pendingLock != null) {
                pendingLock.lock()
            } else if (!pendingLock!!.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock")
                try {
                    pendingLock.lock()
                } finally {
                    Trace.endSection()
                }
            }
            // The map update runs while pendingLock is held, and the finally block releases the
            // lock even if put throws.
            try {
                impl.pendingDecodes.put(requestKey, callWithPriority)
                impl.componentName
            } finally {
                pendingLock.unlock()
            }
        }
        // Both branches return Unit; the real work happens in the scheduled tasks.
        return Unit
    }
}
