/*
 * Runs on the current task's result, and kind decides how. For kind 0, the result is a
 * MultiBitmapThumbnail; the focus point for mediaInfo is applied to it and it is returned. For any
 * other kind, the result is an Int. If the disk cache holds the media, that value is stored with
 * version and date extras. The keys in thumbManagerTdcKeys are then removed when the media carries
 * the thumbManager.tdc.version mark.
 */
package app.media2

import android.graphics.Color
import app.protobuf.ListUtils
import app.protobuf.TraceKeyUtils
import kotlin.jvm.functions.Function0 as Action
import app.task.Task
import app.util.MediaOperations
import app.util.MediaUtils
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.ThumbnailManagerImpl

class ThumbnailTask(
    private val thumbnailManager: ThumbnailManagerImpl,
    private val mediaInfo: MediaInfo2,
    val kind: Int,
) : Action<Any> {
    override fun invoke(): Any =
        if (kind == 0) {
            val thumbnail = Task.currentResult() as MultiBitmapThumbnail
            thumbnailManager.applyFocusPoint(
                mediaInfo,
                thumbnail,
                false,
            )
            thumbnail
        } else {
            var currentResult = Task.currentResult() as Int
            // A result of 0 is stored as Color.argb(0, 1, 1, 1), which is 0x00010101, so the
            // stored value is never 0.
            if (currentResult == 0) {
                currentResult = Color.argb(0, 1, 1, 1)
            }
            val key = mediaInfo.key
            val value = thumbnailManager.lazyDiskCacheInit.value
            if ((value as MediaManagerImpl).containsMedia(key)) {
                // This local shadows the constructor field and holds the cached record for the
                // key; a null record skips storing.
                val mediaInfo = value.getMediaInfo(key)
                if (mediaInfo != null) {
                    val entries = thumbnailManager.extrasBuffer
                    entries.add(TraceKeyUtils.createEntry("tm.tdc.version", 1))
                    entries.add(TraceKeyUtils.createEntry("tm.tdc", currentResult))
                    // The entry named tm.tdc.dataSize carries the dateTaken value.
                    entries.add(TraceKeyUtils.createEntry("tm.tdc.dataSize", mediaInfo.dateTaken))
                    entries.add(
                        TraceKeyUtils.createEntry(
                            "tm.tdc.modifiedTime",
                            mediaInfo.dateModified,
                        ),
                    )
                    // The entries buffer is handed to ListUtils.release in finally, whether or not
                    // the put succeeds.
                    try {
                        MediaOperations.putMediaExtrasAsync(value, key, entries)
                    } finally {
                        ListUtils.release(entries)
                    }
                    if (MediaUtils.hasVersion(mediaInfo, "thumbManager.tdc.version")) {
                        MediaOperations.removeMediaExtrasAsync(
                            value,
                            key,
                            ThumbnailManagerImpl.thumbManagerTdcKeys,
                        )
                    }
                }
            }
            Unit
        }
}
