/*
 * Edits the attribute map of a media held by a MediaStoreMediaSource. Each edit builds a new info,
 * publishes it to the source at once and adds the media id to a shared pending set. A lazily
 * created scheduler is posted after the first new id. flushPendingExtras later drains the pending
 * set, gathers each media's current attributes into one map and hands that map to a background
 * task on the source's executor. Both edit methods return an already-completed task, so the stored
 * write happens only on the later flush.
 */
package app.media2;

import android.util.Log;

import androidx.annotation.NonNull;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.SwitchLambda;
import app.util.StringFormatter;
import app.gallery.filter.BackgroundTask;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import kotlin.collections.CollectionsKt;
import androidx.collection.MutableLongObjectMap;
import androidx.collection.MutableLongSet;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains functions that put/remove {@link MediaInfo2} extras.
 */
public abstract class MediaExtrasOps {

    /**
     * Created on the first edit that adds a new pending id. It is bound to the source of that call
     * and reused by every later call, whatever source those calls pass.
     */
    public static ScheduledRunnable flushScheduler;
    /**
     * Ids edited since the last flush. Because a set holds each id once, a media edited twice
     * before a flush is collected only once, with its latest attributes.
     */
    public static final MutableLongSet pendingMediaIds = new MutableLongSet();
    /**
     * Maps put back for reuse. flushPendingExtras takes the last one or makes a new map, and
     * returns it here when it finds nothing to write.
     */
    public static final ArrayList<MutableLongObjectMap> pendingUpdates = new ArrayList<>(8);

    public static void flushPendingExtras(MediaStoreMediaSource source) {
        // The map comes from the reuse list if one is waiting.
        MutableLongObjectMap mediaExtras = (MutableLongObjectMap) CollectionsKt.removeLastOrNull(pendingUpdates);
        if (null == mediaExtras) {
            mediaExtras = new MutableLongObjectMap();
        }
        MutableLongSet mediaIds = pendingMediaIds;
        long[] elements = mediaIds.elements;
        long[] metadata = mediaIds.metadata;
        // Collect the current extras of every pending media
        int lastIndex = metadata.length - 2;
        if (lastIndex >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Skips any group with no occupied slot at all.
                if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                    // This gives 8 slots for every group before the last and 7 for the last one.
                    // For example, with lastIndex 3: group 2 gives ~(-1) >>> 31 = 0, so 8 slots;
                    // group 3 gives ~0 >>> 31 = 1, so 7 slots.
                    int slotCount = 8 - (~(group - lastIndex) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A control byte with its high bit clear marks an occupied slot. Shifting
                        // by 8 below brings the next slot's byte into place.
                        if ((0xffL & slots) < 128L) {
                            long mediaId = elements[(group << 3) + slot];
                            BaseMediaInfo mediaInfo = (BaseMediaInfo) source.mediaInfoById.get(mediaId);
                            // A pending id whose media has since left the source is dropped
                            // without an entry.
                            if (mediaInfo != null) {
                                Map attributes = mediaInfo.getAttributes();
                                mediaExtras.set(mediaId, attributes);
                            }
                        }
                        slots >>= 8;
                    }
                    // A group shorter than 8 can only be the last one, so the scan ends here.
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastIndex) {
                    break;
                }
                group++;
            }
        }
        // Clearing the set lets the next edit's add return true and schedule a new flush.
        mediaIds.clear();

        // When no pending media still exist, the empty map goes back for reuse and no background
        // work starts.
        if (mediaExtras.getSize() == 0) {
            pendingUpdates.add(mediaExtras);
            return;
        }
        source.flush();
        String tag = TaskUtils.logTag("MediaStoreMediaSource");
        String message = StringFormatter.wrapCount("commitChangedExtras, start updating extras of ", " media", mediaExtras.getSize());
        String text;
        // When the formatter gives nothing, the log line reads "null".
        if (message == null || (text = message.toString()) == null) {
            text = "null";
        }
        Log.println(Log.DEBUG, tag, text);
        // The same map is given to both the background task and its continuation. It runs with
        // default priority and a token that is never cancelled.
        TaskUtils.callWithPriority(
                kotlin.Unit.class,
                source.getExecutor(),
                TaskPriority.DEFAULT,
                CancellationToken.EMPTY,
                new BackgroundTask(9, mediaExtras, source)
        ).addContinuation(new SwitchLambda(5, mediaExtras));
    }

    /**
     * Puts the given extras to the media item with the given id, asynchronously.
     *
     * @param mediaId The id of the media.
     * @param extras    The extras.
     * @param cancellationToken The token to check cancellation.
     * @return A task which will complete with the updated media info.
     */
    public static final @NonNull Task<MediaInfo2> putMediaExtras(MediaStoreMediaSource source, long mediaId, Iterable<Map.Entry<String, Object>> extras, CancellationToken cancellationToken) {
        // A cancelled token returns a cancelled task before any state is read or changed.
        if (cancellationToken.isCancelled()) {
            Log.println(Log.WARN, TaskUtils.logTag("MediaStoreMediaSource"),
                    "putMediaExtrasAsyncImpl, the operation has been cancelled");
            return TaskUtils.cancelledTask(MediaInfo2.class);
        }

        // An unknown id is logged and returns a failed task carrying an IllegalArgumentException.
        // Nothing is scheduled.
        BaseMediaInfo mediaInfo = (BaseMediaInfo) source.mediaInfoById.getUnsafe(mediaId);
        String text = "null";
        if (mediaInfo == null) {
            String tag = TaskUtils.logTag("MediaStoreMediaSource");
            String message = StringFormatter.wrap(mediaId, "putMediaExtrasAsyncImpl, media ", " not found");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(Log.ERROR, tag, text);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(
                    StringFormatter.wrap(mediaId, "Media ", " not found.")));
        }

        // Works on a pooled copy of the current attributes, so the existing info's map is left as
        // it is.
        HashMap<String, Object> newAttrs = ObjectPools.obtainMapFrom(mediaInfo.getAttributes());
        boolean changed = false;
        for (Map.Entry<String, Object> extra : extras) {
            String key = extra.getKey();
            Object value = extra.getValue();
            // put returns the previous value, or null when the key was absent. That value is
            // tested against the new one to decide whether this entry changed anything.
            if (!Preconditions.a(newAttrs.put(key, value), value))
                changed = true;
        }
        // When no entry made a change, the pooled map is recycled and the untouched info is
        // returned. No flush is scheduled.
        if (!changed) {
            String tag = TaskUtils.logTag("MediaStoreMediaSource");
            String message = StringFormatter.wrap(mediaId, "putMediaExtrasAsyncImpl, extras of media ", " not changed");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(Log.WARN, tag, text);
            ObjectPools.recycleMap(newAttrs);
            return new Task<>(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo, null);
        }

        // The changed info is a copy of the old one carrying the new attributes. It is published
        // to the source through a one-element pooled list.
        BaseMediaInfo newInfo = MediaStoreMediaSource.copyMediaInfo(source, mediaInfo, newAttrs, 4);
        PlainList mediaInfos = ObjectPools.obtainListWith(newInfo);
        try {
            source.onMediaInfoAddedOrUpdated(mediaInfos, false);
        } finally {
            // The list is returned to the pool even if the listener throws.
            ObjectPools.recycleList(mediaInfos);
        }
        // Only an id that was not already pending posts the scheduler. Further edits before the
        // flush just change what that flush will read.
        if (pendingMediaIds.add(mediaId)) {
            ScheduledRunnable scheduler = flushScheduler;
            if (scheduler == null) {
                scheduler = new ScheduledRunnable(
                        source,
                        new MediaPermissionRequester(source, 3));
                flushScheduler = scheduler;
            }
            scheduler.postIfAbsent(1000L);
        }
        // The task is already succeeded and holds the new info, although the stored write happens
        // later.
        return new Task<>(MediaInfo2.class, null, TaskState.SUCCEEDED, newInfo, null);
    }

    /**
     * Removes extras with specified keys from the media with given id, asynchronously.
     *
     * @param mediaId The id of the media.
     * @param keys  The extra keys to remove.
     * @param cancellationToken The token to check cancellation.
     * @return A task which will complete with the updated media info.
     */
    public static final @NonNull Task<MediaInfo2> removeMediaExtras(MediaStoreMediaSource source, long mediaId, Iterable<String> keys, CancellationToken cancellationToken) {
        // A cancelled token returns a cancelled task before any state is read or changed.
        if (cancellationToken.isCancelled()) {
            Log.println(Log.WARN, TaskUtils.logTag("MediaStoreMediaSource"),
                    "removeMediaExtrasAsyncImpl, the operation has been cancelled");
            return TaskUtils.cancelledTask(MediaInfo2.class);
        }

        // An unknown id is logged and returns a failed task carrying an IllegalArgumentException.
        BaseMediaInfo mediaInfo = (BaseMediaInfo) source.mediaInfoById.getUnsafe(mediaId);
        String text = "null";
        if (mediaInfo == null) {
            String tag = TaskUtils.logTag("MediaStoreMediaSource");
            String message = StringFormatter.wrap(mediaId, "removeMediaExtrasAsyncImpl, media ", " not found");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(Log.ERROR, tag, text);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(
                    StringFormatter.wrap(mediaId, "Media ", " not found.")));
        }
        HashMap<String, Object> newAttrs = ObjectPools.obtainMapFrom(mediaInfo.getAttributes());
        boolean changed = false;
        for (String key : keys) {
            // Only a removal that returns a non-null value counts as a change. For example,
            // removing "a" from {a=null} or {b=1} leaves changed false.
            if (newAttrs.remove(key) != null)
                changed = true;
        }
        // When nothing changed, the pooled map is recycled and the existing info is returned
        // without scheduling.
        if (!changed) {
            String tag = TaskUtils.logTag("MediaStoreMediaSource");
            String message = StringFormatter.wrap(mediaId, "removeMediaExtrasAsyncImpl, extras of media ", " not changed");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(Log.WARN, tag, text);
            ObjectPools.recycleMap(newAttrs);
            return new Task<>(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo, null);
        }

        // Publishes the changed info in the same way as putMediaExtras.
        BaseMediaInfo newInfo = MediaStoreMediaSource.copyMediaInfo(source, mediaInfo, newAttrs, 4);
        PlainList mediaInfos = ObjectPools.obtainListWith(newInfo);
        try {
            source.onMediaInfoAddedOrUpdated(mediaInfos, false);
        } finally {
            ObjectPools.recycleList(mediaInfos);
        }
        // A new pending id posts the shared scheduler in the same way as putMediaExtras.
        if (pendingMediaIds.add(mediaId)) {
            ScheduledRunnable scheduler = flushScheduler;
            if (scheduler == null) {
                scheduler = new ScheduledRunnable(
                        source,
                        new MediaPermissionRequester(source, 3));
                flushScheduler = scheduler;
            }
            scheduler.postIfAbsent(1000L);
        }
        return new Task<>(MediaInfo2.class, null, TaskState.SUCCEEDED, newInfo, null);
    }
}
