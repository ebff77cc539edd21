package app.media2;

import android.net.Uri;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.Task;

import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;

import app.util.StringFormatter;

/**
 * Completion handler shared by two cases, selected by kind: 0 caches a decoded message in
 * MediaIndexes, 1 tracks whether a MediaStore item could be opened.
 */
public final class MediaResultHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final long mediaKey;
    public final Object target;

    public MediaResultHandler(long mediaKey, ThumbnailLoader indexes) {
        this.kind = 0;
        this.mediaKey = mediaKey;
        this.target = indexes;
    }

    public MediaResultHandler(long mediaKey, MediaStoreMediaSource source) {
        this.kind = 1;
        this.target = source;
        this.mediaKey = mediaKey;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Task task = (Task) obj;
                app.protobuf.Preconditions.g(task, "it");
                // Results of cancelled tasks are dropped and never cached.
                if (!task.cancellationToken.isCancelled()) {
                    MultiBitmapThumbnail encodableMessage = (MultiBitmapThumbnail) task.getResult();
                    // Bit 32 of the key suppresses caching even when a result exists.
                    if (encodableMessage != null && (this.mediaKey & 32) == 0) {
                        ThumbnailLoader mediaIndexes = (ThumbnailLoader) this.target;
                        ThumbnailSize mediaSetFilter = ThumbnailLoader.DEFAULT_SIZE;
                        // The threshold check on the gainmap format decides which cache, full-size
                        // or small-size, receives the entry.
                        if (MediaInfoHelper.isLargeThumbnail(encodableMessage.gainmapFormat)) {
                            mediaIndexes.fullSizeCache.put(encodableMessage.source, encodableMessage);
                        } else {
                            mediaIndexes.smallSizeCache.put(encodableMessage.source, encodableMessage);
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            default:
                Task task2 = (Task) obj;
                Uri uri = MediaStoreMediaSource.PROXY_URI;
                app.protobuf.Preconditions.g(task2, "it");
                Object result = task2.getResult();
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.target;
                long mediaId = this.mediaKey;
                // A null result marks a failed open. The media is refreshed only when its id is
                // already in the inaccessible set. A non-null result clears it from that set.
                if (result == null) {
                    if (mediaStoreMediaSource.inaccessibleMediaSet.contains(mediaId)) {
                        String tag = LogConfig.TAG;
                        String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                        String message = StringFormatter.wrapLong(mediaId, "openMediaFileAsync, add media ", " to inaccessible media set");
                        if (message == null) {
                            message = "null";
                        } else {
                            message.toString();
                        }
                        Log.println(5, tag2, message);
                        MediaSource.DEFAULT_OPTIONS.getClass();
                        // Both flags are combined so a single refresh call covers both kinds of
                        // update.
                        mediaStoreMediaSource.scheduleMediaSync(mediaId, MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
                    }
                } else {
                    mediaStoreMediaSource.inaccessibleMediaSet.remove(mediaId);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
