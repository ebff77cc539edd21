/*
 * Static helpers that cast a MediaEvents to MediaManagerImpl and forward media requests to that
 * manager or to the MediaSource that owns a MediaKey, found through MediaSources.findSource.
 * Unknown sources or media are logged at error priority and turned into failed Task objects
 * instead of being thrown. The extras helpers work only on MediaStoreMediaSource: a numeric media
 * id is handled as a row id, and a burst group id is redirected to the group's cover.
 * getMediaSetInfoAsync returns at once when the info exists and otherwise waits on the manager's
 * handler, tied to the caller's cancellation token.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.collection.TaskUtils;
import app.core.SwitchThunk;
import app.entry.callbacks.ResourceCloser;
import app.util.StringFormatter;
import kotlin.jvm.functions.Function1;
import app.gallery.filter.TaskResultHandler;
import app.media.MediaTask;
import app.media2.BurstGroup;
import app.media2.MediaEvents;
import app.media2.MediaExtrasOps;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaOpenOptions;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;
import app.media2.MediaSourceCloser;
import app.media2.MediaSourceEvents;
import app.media2.TimelineMediaSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import kotlin.text.StringsKt;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSources;
import com.taltato.gallery.media.MediaSetType;
import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.MutableMediaSource;

import java.util.Iterator;
import java.util.Objects;

public abstract class MediaOperations {

    public static void notifyMediaSources(MediaEvents events, Function1 consumer) {
        // The cast throws ClassCastException for any MediaEvents that is not a MediaManagerImpl;
        // each helper below makes the same cast.
        MediaManagerImpl manager = (MediaManagerImpl) events;
        // getClass throws NullPointerException when events is null, before any source is visited.
        manager.getClass();
        Preconditions.checkNotNull(manager);
        Objects.requireNonNull(MediaEvents.constants);
        MediaSourceConstants constants = MediaSourceConstants.INSTANCE;
        long eventKey = 0L;
        // 常量条件，此分支不会执行
        if (0L != 0L) {
            eventKey = MediaSource.FLAG_INCLUDE_HIDDEN;
        }

        Iterator<MediaSource> iterator = manager.mediaSources.iterator();
        Preconditions.checkNotNullExpression(iterator, "iterator(...)");

        while (iterator.hasNext()) {
            MediaSource source = iterator.next();
            Preconditions.checkNotNullExpression(source, "next(...)");

            // A false return ends the walk: with three sources where the second returns false, the
            // third is never visited.
            if (!source.visitMedia(eventKey, consumer)) {
                break;
            }
        }
    }

    /**
     * 异步获取媒体信息。
     */
    public static Task getMediaInfo(MediaEvents thiz, MediaKey mediaKey, CancellationToken ct, int flags) {
        // 处理可选参数 cancellationToken
        CancellationToken cancellationToken = ((flags & 2) != 0) ? CancellationToken.EMPTY : ct;
        // 调用 MediaManager 核心逻辑
        MediaManagerImpl manager = (MediaManagerImpl) thiz;
        // Bit 2 of flags replaces ct with CancellationToken.EMPTY: flags 2 or 3 ignore ct, while
        // flags 0 or 1 pass it on to getMediaInfoAsync.
        return manager.getMediaInfoAsync(mediaKey, cancellationToken);
    }

    /**
     * 根据 MediaSetKey 异步获取 MediaSet 信息。
     *
     * @param eventKey 媒体集键
     * @param ct       取消令牌
     * @return 获取 MediaSet 信息的异步任务
     */
    public static Task getMediaSetInfoAsync(MediaEvents events, MediaSetKey eventKey, CancellationToken ct) {
        // The cast runs before the argument checks, so a MediaEvents of another type fails with
        // ClassCastException even when the key is null.
        MediaManagerImpl manager = (MediaManagerImpl) events;

        // 参数校验
        Preconditions.checkNotNull(eventKey, "mediaSetKey");
        Preconditions.checkNotNull(ct, "cancellationToken");
        Preconditions.checkNotNull(manager);

        // --- 提前检查取消状态 ---
        if (ct.cancelled) {
            // Priority 5 is Log.WARN. An already-cancelled token yields a cancelled task without
            // scheduling anything on the handler.
            Log.println(5, TaskUtils.galleryTag(manager.getComponentName()), "getMediaSetInfoAsync, getting media set info of " + eventKey + " has been cancelled already");
            return TaskUtils.cancelledTask(MediaSet.class);
        }

        // --- 快速路径：如果媒体集信息已存在，立即返回成功的任务 ---
        MediaSet info = manager.getMediaSetInfo(eventKey);
        if (info != null) {
            // Known info comes back as a task created directly in SUCCEEDED state with info as its
            // result, so no work is scheduled.
            return new Task<>(MediaSet.class, null, TaskState.SUCCEEDED, info, null);
        }

        // --- 慢速路径：信息尚未可用，需要异步等待 ---
        Log.println(5, TaskUtils.galleryTag(manager.getComponentName()), "getMediaSetInfoAsync, media set info of " + eventKey + " not presented yet, start waiting for media set info");
        // Mutable holder for the registration that ct.register returns below; the continuation
        // attached afterwards is handed this same holder.
        ObjectRef deferred = new ObjectRef();

        // Schedules the wait on manager.handler at HIGH priority under ct; the TaskResultHandler
        // receives the manager and the key.
        Task task = TaskUtils.callOnHandlerWithPriority(MediaSet.class, manager.handler, TaskPriority.HIGH, ct, new TaskResultHandler(10, manager, eventKey));

        // The task must exist first because the MediaTask registered with ct refers to it; the
        // registration is stored in deferred before the continuation that takes deferred is added.
        deferred.element = ct.register(new MediaTask(manager, eventKey, task, 7));

        task.addContinuation(new ResourceCloser(deferred, 1));

        return task;
    }

    /**
     * 异步打开媒体文件。
     */
    public static Task openMediaFileAsync(MediaEvents thiz, MediaKey mediaKey, MediaOpenOptions openOptions, CancellationToken ct, int flags) {
        // 处理可选参数 cancellationToken
        CancellationToken cancellationToken = ((flags & 4) != 0) ? CancellationToken.EMPTY : ct;

        // Bit 4 of flags replaces ct with CancellationToken.EMPTY, e.g. flags 4 or 6 use EMPTY
        // while flags 2 keeps ct; the null check below applies to the chosen token.
        MediaManagerImpl manager = (MediaManagerImpl) thiz;
        // 参数校验
        Preconditions.checkNotNull(mediaKey, "mediaKey");
        Preconditions.checkNotNull(cancellationToken, "cancellationToken");
        MediaSource mediaSource = MediaSources.findSource(manager, mediaKey);
        if (mediaSource != null) {
            // The owning source opens the session itself, given only the media id, the options and
            // the chosen token.
            return mediaSource.createSession(mediaKey.mediaId, openOptions, cancellationToken);
        } else {
            // Priority 6 is Log.ERROR. An unknown source name becomes a failed AssetFileDescriptor
            // task holding IllegalArgumentException, not a thrown exception.
            Log.println(6, TaskUtils.galleryTag("MediaManager"), "openMediaFileAsync, unknown media source: " + mediaKey.sourceName);
            return TaskUtils.failedTask(AssetFileDescriptor.class, new IllegalArgumentException(StringFormatter.concat("Unknown media source: ", mediaKey.sourceName, ".")));
        }
    }

    /**
     * Writes extras for one media item and returns a MediaInfo2 task; every call uses
     * CancellationToken.EMPTY since no token is taken. A numeric id writes by row id and a burst
     * group id writes on the cover. Other known media, missing media, and immutable or unknown
     * sources give failed tasks.
     */
    public static Task putMediaExtrasAsync(MediaEvents events, MediaKey mediaKey, Iterable extras) {
        CancellationToken extrasIds = CancellationToken.EMPTY;

        MediaManagerImpl manager = (MediaManagerImpl) events;
        Preconditions.checkNotNull(mediaKey, "mediaKey");
        Preconditions.checkNotNull(extras, "extras");
        Preconditions.checkNotNull(extrasIds, "cancellationToken");

        MediaSource source = MediaSources.findSource(manager, mediaKey);
        if (source != null) {
            if (source instanceof MutableMediaSource) {
                MutableMediaSource mutableSource = (MutableMediaSource) source;
                String mediaId = mediaKey.mediaId;
                // Precondition: a mutable source must be a MediaStoreMediaSource, or this cast
                // throws ClassCastException.
                MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) mutableSource;
                Preconditions.checkNotNull(mediaId, "mediaId");
                Preconditions.checkNotNull(mediaStoreSource);

                // An id that parses as a long is a row id and goes straight to putMediaExtras,
                // e.g. "42" becomes 42L; "abc" yields null and falls through to the map lookup.
                Number rowId = StringsKt.toLongOrNull(mediaId);
                if (rowId != null) {
                    return MediaExtrasOps.putMediaExtras(mediaStoreSource, rowId.longValue(), extras, extrasIds);
                }

                // Non-numeric ids are looked up in the source's mediaInfoByKey; a null entry leads
                // to the not-found failure below.
                MediaInfo2 info = (MediaInfo2) mediaStoreSource.mediaInfoByKey.get(mediaId);
                if (info != null) {
                    if (info instanceof BurstGroup) {
                        // Extras for a burst group are written on its cover item, while the result
                        // reported to the caller is the group info.
                        Task task = MediaExtrasOps.putMediaExtras(mediaStoreSource, ((BurstGroup) info).cover.mediaId, extras, extrasIds);
                        // A write task that has already finished is mapped at once: cancelled
                        // stays cancelled, faulted keeps the same error, and succeeded yields the
                        // group info.
                        if (task.isCancelled()) {
                            return TaskUtils.cancelledTask(MediaInfo2.class);
                        }
                        if (task.isFaulted()) {
                            Throwable error = task.error;
                            Preconditions.checkNotNullValue(error);
                            return TaskUtils.failedTask(MediaInfo2.class, error);
                        }
                        if (task.isSucceeded()) {
                            return new Task<>(MediaInfo2.class, null, TaskState.SUCCEEDED, info, null);
                        }
                        // Still running: the mapping is attached as a continuation on the source's
                        // handler with the EMPTY token, and SwitchThunk is given info.
                        return task.continueWith(MediaInfo2.class, mediaStoreSource.handler, extrasIds, new SwitchThunk(8, info));
                    }
                    Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "putMediaExtrasAsyncImpl, unknown media ".concat(mediaId));
                    return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Unknown media ", mediaId, ".")));
                }
                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), StringFormatter.concat("putMediaExtrasAsyncImpl, media ", mediaId, " not found"));
                return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Media ", mediaId, " not found.")));

            } else {
                // A source that is not a MutableMediaSource fails with
                // UnsupportedOperationException rather than IllegalArgumentException.
                Log.println(6, TaskUtils.galleryTag("MediaManager"), "putMediaExtrasAsync, immutable media source: " + mediaKey.sourceName);
                return TaskUtils.failedTask(MediaInfo2.class, new UnsupportedOperationException(StringFormatter.concat("Immutable media source: ", mediaKey.sourceName, ".")));
            }
        } else {
            Log.println(6, TaskUtils.galleryTag("MediaManager"), "putMediaExtrasAsync, unknown media source: " + mediaKey.sourceName);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Unknown media source: ", mediaKey.sourceName, ".")));
        }
    }

    /**
     * 移除媒体的扩展数据（异步，“即发即忘”）。
     * 此函数启动请求，但不等待完成。
     *
     * @param mediaKey 媒体的唯一标识符。
     * @param keys     要移除的扩展数据的键集合。
     */
    public static void removeMediaExtrasAsync(MediaEvents events, MediaKey mediaKey, Iterable keys) {
        // No token parameter exists; every removal runs with CancellationToken.EMPTY.
        CancellationToken token = CancellationToken.EMPTY;
        MediaManagerImpl manager = (MediaManagerImpl) events;

        // 参数校验
        Preconditions.checkNotNull(mediaKey, "mediaKey");
        Preconditions.checkNotNull(keys, "keys");
        Preconditions.checkNotNull(token, "cancellationToken");

        // 查找媒体源
        MediaSource source = MediaSources.findSource(manager, mediaKey);

        if (source != null) {
            // 校验源是否可变
            if (source instanceof MutableMediaSource) {
                MutableMediaSource mutableSource = (MutableMediaSource) source;
                String mediaId = mediaKey.mediaId;
                MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) mutableSource;
                Preconditions.checkNotNull(mediaId, "mediaId");
                Preconditions.checkNotNull(mediaStoreSource);

                // Same routing as putMediaExtrasAsync: a long-parsable id is removed by row id,
                // and any other id is looked up in mediaInfoByKey.
                Number rowId = StringsKt.toLongOrNull(mediaId);
                if (rowId != null) {
                    MediaExtrasOps.removeMediaExtras(mediaStoreSource, rowId.longValue(), keys, token);
                    return;
                }

                MediaInfo2 info = (MediaInfo2) mediaStoreSource.mediaInfoByKey.get(mediaId);
                if (info != null) {
                    if (info instanceof BurstGroup) {
                        // Keys of a burst group are removed from its cover item.
                        Task task = MediaExtrasOps.removeMediaExtras(mediaStoreSource, ((BurstGroup) info).cover.mediaId, keys, token);
                        // The Task objects built from here to the end of the method are discarded
                        // because the method returns void. Callers see only the removal calls, any
                        // scheduled continuation and the error logs.
                        if (task.isCancelled()) {
                            TaskUtils.cancelledTask(MediaInfo2.class);
                            return;
                        }
                        if (task.isFaulted()) {
                            Throwable error = task.error;
                            Preconditions.checkNotNullValue(error);
                            TaskUtils.failedTask(MediaInfo2.class, error);
                            return;
                        }
                        if (task.isSucceeded()) {
                            TaskUtils.succeededTask(MediaInfo2.class, info);
                            return;
                        }
                        task.continueWith(MediaInfo2.class, mediaStoreSource.handler, token, new SwitchThunk(8, info));
                        return;
                    }
                    Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "removeMediaExtrasAsyncImpl, unknown media ".concat(mediaId));
                    TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Unknown media ", mediaId, ".")));
                    return;
                }
                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), StringFormatter.concat("removeMediaExtrasAsyncImpl, media ", mediaId, " not found"));
                TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Media ", mediaId, " not found.")));
            } else {
                // Immutable and unknown sources are only logged; no exception reaches the caller.
                Log.println(6, TaskUtils.galleryTag("MediaManager"), "removeMediaExtrasAsync, immutable media source: " + mediaKey.sourceName);
                TaskUtils.failedTask(MediaInfo2.class, new UnsupportedOperationException(StringFormatter.concat("Immutable media source: ", mediaKey.sourceName, ".")));
            }
        } else {
            Log.println(6, TaskUtils.galleryTag("MediaManager"), "removeMediaExtrasAsync, unknown media source: " + mediaKey.sourceName);
            TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Unknown media source: ", mediaKey.sourceName, ".")));
        }
    }

    /**
     * 创建一个临时媒体集。
     */
    /** Same as {@link #removeMediaExtrasAsync(MediaEvents, MediaKey, Iterable)}. */
    public static void clearMediaExtras(MediaEvents events, MediaKey mediaKey, Iterable keys) {
        removeMediaExtrasAsync(events, mediaKey, keys);
    }

    /**
     * Creates a temporary media set backed by a new TimelineMediaSource, attaches it to the
     * manager and returns a closer holding the source and the manager.
     */
    public static MediaSourceCloser createMediaSet(MediaEvents events) {
        MediaManagerImpl manager = (MediaManagerImpl) events;
        Preconditions.checkNotNull(manager);

        long startTime = TimelineMediaSource.startTime;
        Objects.requireNonNull(MediaSetKey.CREATOR);
        MediaSetType type = MediaSetType.TEMPORARY;

        // The set id joins startTime and the counter's previous value, e.g. startTime 500 with
        // counter 3 gives "500-3" and leaves the counter at 4, so successive calls get different
        // suffixes.
        int andIncrement = TimelineMediaSource.idCounter.getAndIncrement();
        String str = TimelineMediaSource.startTime + "-" + andIncrement;

        MediaSetKey mediaSetKey = new MediaSetKey(type, str);

        TimelineMediaSource timelineSource = new TimelineMediaSource(manager, mediaSetKey);

        // The source is attached with true before the closer is built, so the returned closer
        // wraps an already attached source.
        manager.attachToMediaSet(timelineSource, true);

        return new MediaSourceCloser(timelineSource, manager);
    }
}
