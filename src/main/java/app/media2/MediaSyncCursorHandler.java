/*
 * Walks a MediaStore cursor during a synchronization and sorts each row into the sets and lists
 * the caller passed in: ids seen, known media that turned invisible, and new or changed media
 * queued in pending. Rows whose media equals the earlier copy in unchangedMedia are dropped. Every
 * matched id is removed from that map, so entries left there were not matched by any processed
 * row. When notifyMetadataChanges is set, batches are posted to the source's handler as
 * MediaListSyncTask runs. The batch being built stays in pending when the cursor ends or the walk
 * is cancelled.
 */
package app.media2;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import kotlin.jvm.functions.Function1;
import app.util.MediaUtils;
import app.buffer.MediaExtras;
import androidx.collection.MutableLongSet;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaSyncCursorHandler implements Function1 {
    public final MutableLongSet $existingMediaIds;
    public final boolean $notifyMetadataChanges;
    public final TaskContext $token;
    public final MediaExtras $unchangedMedia;
    public final MutableLongSet $unknownMediaIds;
    public final MediaStoreMediaSource $this_run;
    public final LongRef $throttle;
    public final MutableLongSet $obsoleteMediaIds;
    /**
     * Holds the PlainList of media gathered for the next batch. Each time a batch is posted, it is
     * swapped for a fresh pooled list.
     */
    public final ObjectRef $pending;

    public MediaSyncCursorHandler(MutableLongSet mediaIdBuffer, MediaStoreMediaSource mediaStoreMediaSource, MutableLongSet mediaIdBuffer2, MediaExtras mediaExtras, MutableLongSet mediaIdBuffer3, ObjectRef objectRef, boolean z, TaskContext taskContext, LongRef intRef) {
        this.$existingMediaIds = mediaIdBuffer;
        this.$this_run = mediaStoreMediaSource;
        this.$unknownMediaIds = mediaIdBuffer2;
        this.$unchangedMedia = mediaExtras;
        this.$obsoleteMediaIds = mediaIdBuffer3;
        this.$pending = objectRef;
        this.$notifyMetadataChanges = z;
        this.$token = taskContext;
        this.$throttle = intRef;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MutableLongSet existingMediaIds = this.$existingMediaIds;
        MediaStoreMediaSource source = this.$this_run;
        MutableLongSet unknownMediaIds = this.$unknownMediaIds;
        MediaExtras unchangedMedia = this.$unchangedMedia;
        MutableLongSet obsoleteMediaIds = this.$obsoleteMediaIds;
        ObjectRef pending = this.$pending;
        TaskContext token = this.$token;
        LongRef throttle = this.$throttle;
        Cursor cursor = (Cursor) obj;
        Uri uri = MediaStoreMediaSource.PROXY_URI;
        Preconditions.checkParameter(cursor, "cursor");
        // checkTime paces the cancellation checks and batchStartTime paces the time-based flush;
        // both start from the same clock reading.
        long checkTime = SystemClock.elapsedRealtime();
        long batchStartTime = checkTime;
        // batchCount counts group runs, not media. It grows by one each time the group key changes
        // and by one for every media that has no group.
        String lastGroupKey = null;
        int batchCount = 0;
        while (cursor.moveToNext()) {
            try {
                long id = cursor.getLong(MediaStoreMediaSource.idColumnIndex);
                // A duplicate id is skipped. The continue still runs the finally block, so
                // throttling and cancellation checks happen for every row.
                if (!existingMediaIds.add(id)) {
                    continue;
                }
                BaseMediaInfo media;
                try {
                    media = MediaInfoFactory.createMediaInfo(source, cursor, id);
                } catch (Throwable th) {
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = "synchronize, failed to create information of media " + id;
                    if (message == null) {
                        message = "null";
                    }
                    Log.e(galleryTag, message.toString(), th);
                    continue;
                }
                // Restricted media whose id the caller listed as unknown are dropped with a
                // warning.
                if (MediaUtils.isRestricted(media) && unknownMediaIds.contains(media.mediaId)) {
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = "synchronize, failed to create inaccessible media " + id;
                    if (message == null) {
                        message = "null";
                    }
                    Log.println(5, galleryTag, message.toString());
                    continue;
                }
                BaseMediaInfo previous = (BaseMediaInfo) unchangedMedia.get(id);
                if (previous != null) {
                    // Removing the match marks this id as still present in the store.
                    unchangedMedia.remove(id);
                }
                // Media that were known before but are no longer visible go into obsoleteMediaIds.
                // Invisible media with no earlier copy are simply ignored.
                if (!MediaInfoFactory.isMediaVisible(media) && previous != null) {
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = "synchronize, media " + id + " is invalid, added time: " + media.getDateAdded();
                    if (message == null) {
                        message = "null";
                    }
                    Log.println(5, galleryTag, message.toString());
                    obsoleteMediaIds.add(id);
                }
                // Only visible media that are new, or that differ from their earlier copy, reach
                // the batch.
                if (!MediaInfoFactory.isMediaVisible(media) || (previous != null && previous.equals(media))) {
                    continue;
                }
                String groupKey = media instanceof MediaItemDetails ? ((MediaItemDetails) media).bucketName2 : null;
                // Example: group keys A, A, B, null raise batchCount by 1, 0, 1 and 1, for a total
                // of 3.
                if (groupKey == null || !groupKey.equals(lastGroupKey)) {
                    batchCount++;
                }
                // A batch is due after 512 counted groups or 800 ms since it started, but only
                // when change notifications are wanted. Otherwise every media collects in one
                // list.
                if (this.$notifyMetadataChanges && (batchCount >= 512 || SystemClock.elapsedRealtime() - batchStartTime >= 800L)) {
                    // Media of the same group are kept in one batch
                    if (groupKey == null || !(groupKey.equals(lastGroupKey) || lastGroupKey == null)) {
                        // The flush waits for a group boundary: it runs when this media has no
                        // group, or when its group differs from a non-null previous one. So the
                        // first media, and grouped media right after an ungrouped one, never
                        // trigger it.
                        String tag = LogConfig.TAG;
                        PlainList items = (PlainList) pending.element;
                        // The posted task takes the old list, and a new pooled list sized for 512
                        // becomes pending.
                        source.handler.post(new MediaListSyncTask(token, source, items, 3));
                        AtomicLong counter = CollectionTracking.counter;
                        ArrayList list = ObjectPools.obtainList();
                        list.ensureCapacity(512);
                        pending.element = list;
                        batchStartTime = SystemClock.elapsedRealtime();
                        // The current media starts the new batch, so the count restarts at 1
                        // rather than 0.
                        batchCount = 1;
                    }
                }
                ((PlainList) pending.element).add(media);
                lastGroupKey = groupKey;
            } finally {
                // Throttle the loop and stop once the task has been cancelled
                long now = SystemClock.elapsedRealtime();
                // When throttleIfNeeded returns true, the clock is read again, since time passed
                // inside it.
                if (MediaStoreMediaSource.throttleIfNeeded(throttle, source, now)) {
                    now = SystemClock.elapsedRealtime();
                }
                // Cancellation is polled at most once every 300 ms. Once it is requested, the loop
                // stops and the remaining rows are not processed.
                if (now - checkTime >= 300L) {
                    if (TaskExtensionsKt.isCancelRequested(token)) {
                        break;
                    }
                    checkTime = SystemClock.elapsedRealtime();
                }
            }
        }
        // Returns TRUE whether the cursor ran out or the walk was cancelled.
        return Boolean.TRUE;
    }
}
