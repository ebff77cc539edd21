/*
 * Runs one of two background jobs chosen by _class, each built by its own constructor that packs
 * its arguments into the shared fields. Kind 0 filters one chunk of media against a search index.
 * It collects matching media into one list and each match's result list into a parallel list, then
 * blocks until the index's generation reaches this chunk's number. Kind 1 continues after a task
 * that yields a file descriptor. Depending on a check of the request key, it either schedules a
 * high-priority decode or schedules a video work task, attaches a continuation and records the
 * task in the manager's decode map.
 */
package app.gallery.filter

import android.content.res.AssetFileDescriptor
import android.os.Trace
import app.collection.PlainList
import app.collection.TaskUtils
import app.media.TaskCallable
import app.media2.ExtendedMediaInfo2
import app.media2.MediaInfo2
import app.media2.ThumbnailRequestKey
import app.media2.VideoWorkTask
import app.protobuf.ObjectPools
import app.task.CancellationToken
import app.task.Task
import app.task.OwnerTrackingLock as TaskLock
import app.task.TaskPriority
import com.taltato.gallery.lifecycle.MediaSearchViewModel
import com.taltato.gallery.media.ThumbnailManagerImpl
import java.io.Serializable
import java.util.concurrent.TimeUnit

// Function object that runs either a media search chunk or a thumbnail decode, selected by the kind id (_class).
class SearchOrDecodeTask : y4.a_2 {
    /**
     * Selects the branch run by a(): 0 for the search chunk, 1 for the thumbnail decode.
     */
    val _class: Int
    val handler: Any
    val paramA: Any
    val index: Int
    val group: Serializable
    val paramB: Any
    val paramC: Any

    constructor(
        handler: MediaSearchViewModel,
        param: SearchIndex,
        chunk: Int,
        medias: ArrayList<*>,
        pass: PlainList,
        import: PlainList
    ) {
        this._class = 0
        this.handler = handler
        this.paramA = param
        this.index = chunk
        this.group = medias
        this.paramB = pass
        this.paramC = import
    }

    /**
     * Fields are filled by position, not by parameter name: the key goes to paramB, the media info
     * to paramC and the Int to index.
     */
    constructor(
        handler: Task,
        param: ThumbnailManagerImpl,
        group: TaskPriority,
        index: ThumbnailRequestKey,
        paramB: ExtendedMediaInfo2,
        paramC: Int
    ) {
        this._class = 1
        this.handler = handler
        this.paramA = param
        this.group = group
        this.paramB = index
        this.paramC = paramB
        this.index = paramC
    }

    override fun a(): Any {
        when (_class) {
            0 -> {
                val viewModel = handler as MediaSearchViewModel
                val searchIndex = paramA as SearchIndex
                val chunkIndex = index
                val chunk = group as ArrayList<*>
                val pass = paramB as PlainList
                val import = paramC as PlainList
                val indexLock = MediaSearchViewModel.indexLock

                // The result cache is validated before any work, and again each time the thread
                // wakes in the wait loop below.
                searchIndex.resultCache.ensureValid()

                Trace.beginSection("MSVM search in chunk [$chunkIndex](${chunk.size})")
                try {
                    // Media are scanned from the last element down to index 0, so matches are
                    // appended to pass in reverse chunk order.
                    var position = chunk.size - 1
                    var matches: PlainList? = null
                    while (-1 < position) {
                        val media = chunk.get(position) as MediaInfo2
                        // A pooled list is obtained only when none is held. Because next is always
                        // null here, a match hands its list to import and forces a fresh list for
                        // the next media.
                        val next: PlainList?
                        if (matches != null) {
                            next = null
                        } else {
                            val obtained = ObjectPools.obtainList()
                            next = matches
                            matches = obtained
                        }
                        // A non-matching media leaves matches untouched, so the same pooled list
                        // is reused for the next candidate.
                        if (searchIndex.filterMedia(media, matches)) {
                            pass.add(media)
                            import.add(matches)
                            matches = next
                        }
                        position--
                    }
                    // The list still held after the loop was never added to import, so it goes
                    // back to the pool.
                    if (matches != null) {
                        ObjectPools.recycleList(matches)
                    }
                    Trace.beginSection("MSVM wait for prev chunk completion")
                    try {
                        // Chunks complete in order: this thread waits on the index's monitor while
                        // generation is below chunkIndex, so chunk 3 waits while generation is 2
                        // and proceeds once it reaches 3.
                        synchronized(searchIndex) {
                            while (searchIndex.generation < chunkIndex) {
                                searchIndex.resultCache.ensureValid()
                                (searchIndex as java.lang.Object).wait()
                            }
                        }
                    } finally {
                        Trace.endSection()
                    }
                } finally {
                    Trace.endSection()
                }

                return Unit
            }
            else -> {
                ThumbnailManagerImpl.tmTdcKeys
                // The preceding task's result is the AssetFileDescriptor used by both branches.
                val descriptor = (handler as Task).getResult() as AssetFileDescriptor
                val key = paramB as ThumbnailRequestKey
                val thumbnailManagerImpl = paramA as ThumbnailManagerImpl

                // When the check passes, the request counter is decremented and traced, and the
                // descriptor goes to a TaskCallable of kind 2 at HIGH priority. That task is not
                // stored in decodeTasks.
                if (ThumbnailManagerImpl.isNotNegativeRequest(thumbnailManagerImpl, key)) {
                    Trace.setCounter(
                        "tm.decoding.core",
                        thumbnailManagerImpl.requestCounter.decrementAndGet().toLong()
                    )
                    TaskUtils.callWithPriority(
                        m4.e_2::class.java,
                        thumbnailManagerImpl.getThumbExecutor(),
                        TaskPriority.HIGH,
                        CancellationToken.EMPTY,
                        TaskCallable(thumbnailManagerImpl, descriptor, 2)
                    )
                } else {
                    // Otherwise the decode runs as a VideoWorkTask of kind 1 at the priority
                    // stored by the constructor. It is followed by a continuation of kind 22 that
                    // gets the same manager, key and descriptor.
                    val task = TaskUtils.callWithPriority(
                        Unit::class.java,
                        thumbnailManagerImpl.getThumbExecutor(),
                        group as TaskPriority,
                        CancellationToken.EMPTY,
                        VideoWorkTask(
                            index,
                            1,
                            thumbnailManagerImpl,
                            paramC as ExtendedMediaInfo2,
                            key,
                            descriptor
                        )
                    )
                    task.addContinuation(
                        TaskContinuation(
                            thumbnailManagerImpl,
                            key,
                            descriptor,
                            22
                        )
                    )
                    val lock = thumbnailManagerImpl.decodeTasksLock
                    if (lock != null) {
                        lock.lock()
                    } else if (!(lock as TaskLock).tryLock(100L, TimeUnit.MILLISECONDS)) {
                        Trace.beginSection("acquire lock")
                        try {
                            lock.lock()
                        } finally {
                            Trace.endSection()
                        }
                    }
                    // The task is stored under its request key while decodeTasksLock is held, and
                    // the finally block releases the lock even if put throws.
                    try {
                        thumbnailManagerImpl.decodeTasks.put(key, task)
                    } finally {
                        lock.unlock()
                    }
                }
                return Unit
            }
        }
    }
}
