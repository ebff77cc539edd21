package com.taltato.gallery.media

import app.media2.MediaContentCacheKey
import app.media2.MediaInfo2
import app.media2.MediaKey
import app.media2.MediaKeyHolder
import app.media2.MediaKeyReplacement
import app.media2.MediaSourceConstants
import app.task.Task

/**
 * The media manager's own task-completion listeners (the same work as kinds 8 and 9 of the
 * screens' shared task-result callback in app.gallery.filter): kept here so the manager does not
 * depend on the screens' callback class. Each gets the finished task.
 */
class ManagerTaskCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            8 -> {
                // extractMediaMetadataAsync finished: cache the metadata under the content key
                val task = arg as Task<*>
                // Only a non-null result is cached. It is keyed by the content key given at
                // creation, not by anything in the result.
                val result = task.result as MediaKeyHolder?
                result?.let { holder ->
                    (target as MediaManagerImpl).metadataCache.put(
                        argument as MediaContentCacheKey, holder)
                }
            }
            9 -> {
                // copyMediaAsync finished: tell the listeners which media the copy replaces
                val task = arg as Task<*>
                // Only a successful copy with a non-null result raises the event. Failed or
                // cancelled copies raise nothing.
                if (task.isSucceeded) {
                    val mediaInfo = task.result as MediaInfo2?
                    mediaInfo?.let { info ->
                        val mediaManager = target as MediaManagerImpl
                        val event = MediaSourceConstants.mediaCopiedEvent
                        val replacement = info.getKey()
                        val sourceKey = argument as MediaKey
                        // The event pairs the original's key with the key of the new copy.
                        mediaManager.raiseEvent(event, MediaKeyReplacement(sourceKey, replacement))
                    }
                }
            }
            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
        return Unit
    }
}
