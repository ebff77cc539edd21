/*
 * Deletes, trashes and restores media of a MediaStoreMediaSource, each returned as a Task chain.
 * deleteMediaAsync takes a string key: a numeric key continues the media-permission task with
 * LoadMediaTask, a burst group fans out to deleteMediaAsyncImpl once per frame, and other keys
 * yield failed tasks. deleteMediaAsyncImpl and restoreMediaAsyncImpl share one shape. Each looks
 * up the id and settles trivial cases at once. Otherwise it runs a worker stage on the source
 * executor, then a stage on source.handler, and finally attaches a MediaStoreTaskCallback2
 * continuation.
 */
package app.util;

import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.FragmentActionFunction;
import app.util.StringFormatter;
import app.gallery.filter.MediaOperationTask;
import app.media2.BaseMediaInfo;
import app.media2.BurstGroup;
import app.media2.DeleteMediaTask;
import app.media2.IdAllocator;
import app.media2.LoadMediaTask;
import app.media2.MediaCopyTask;
import app.media2.MediaFileTask;
import app.media2.MediaInfo2;
import app.media2.MediaStoreTaskCallback;
import app.media2.MediaStoreTaskCallback2;
import app.media2.MediaTask3;
import app.media2.ThumbnailCallback;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;

import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.MutableMediaSource;

import java.util.List;

public abstract class MediaTrashActions {

    public static final Task deleteMediaAsync(
            final long options,
            final MediaStoreMediaSource source,
            final CancellationToken cancellationToken,
            final String mediaId
    ) {
        app.protobuf.Preconditions.g(mediaId, "mediaId");
        app.protobuf.Preconditions.g(cancellationToken, "cancellationToken");

        app.protobuf.Preconditions.y(source);
        // The permission task is requested on every call, and both the numeric and burst-group
        // results continue from it; the not-found and unsupported branches return failed tasks
        // without waiting on it.
        final Task deleteMediaTask =
                source.requestMediaPermissionAsync(cancellationToken);
        // Only a still-pending permission task gets the debug log and the FragmentActionFunction
        // continuation; an already completed one skips both.
        if (!deleteMediaTask.isCompleted()) {
            Log.println(
                    Log.DEBUG,
                    TaskUtils.galleryTag("MediaStoreMediaSource"),
                    String.valueOf(StringFormatter.concat("deleteMediaAsyncImpl, start deleting media ", mediaId,
                            " after media synchronization completed"))
            );
            deleteMediaTask.addContinuation(new FragmentActionFunction(28));
        }

        final MediaInfo2 mediaInfo;
        // Kotlin's toLongOrNull returns null for non-numeric or out-of-range text, so "42" takes
        // the id path and "abc" takes the key lookup below.
        final Number parsedId = kotlin.text.StringsKt.toLongOrNull(mediaId);
        if (parsedId != null) {
            final long mediaOid = parsedId.longValue();
            return deleteMediaTask.continueWithFunction(
                    MediaInfo2.class,
                    new LoadMediaTask(source, mediaOid, cancellationToken, options)
            );
        } else {
            // Non-numeric keys resolve through mediaInfoByKey; a stored value that is not a
            // MediaInfo2 makes this cast throw.
            mediaInfo = (MediaInfo2) source.mediaInfoByKey.get(mediaId);
            if (mediaInfo == null) {
                Log.println(
                        Log.ERROR,
                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                        String.valueOf(StringFormatter.concat("deleteMediaAsyncImpl, media ", mediaId, " not found"))
                );
                return TaskUtils.failedTask(
                        MediaInfo2.class,
                        new IllegalArgumentException(
                                StringFormatter.concat("Media ", mediaId, " not found.")
                        )
                );
            } else if (mediaInfo instanceof BurstGroup) {
                // Each frame's deletion starts right here through deleteMediaAsyncImpl with the
                // same options and token, not inside the permission continuation. The resulting
                // tasks collect in a list sized to the frame count.
                final BurstGroup burstGroup = (BurstGroup)mediaInfo;
                final PlainList tasks = ObjectPools.obtainList();
                tasks.ensureCapacity(burstGroup.frames.size());

                for (final BaseMediaInfo frame : (List<BaseMediaInfo>) (List) burstGroup.frames) {
                    tasks.add(
                            deleteMediaAsyncImpl(
                                    source,
                                    frame.mediaId,
                                    cancellationToken,
                                    options
                            )
                    );
                }

                // The group result continues the permission task through MediaStoreTaskCallback,
                // which receives the frame task list and the original string key.
                final Task resultTask = deleteMediaTask.continueWithFunction(
                        MediaInfo2.class,
                        new MediaStoreTaskCallback(
                                options,
                                source,
                                tasks,
                                mediaId
                        )
                );
                // ThumbnailCallback gets the same list object and is attached only after the
                // MediaStoreTaskCallback continuation exists.
                resultTask.addContinuation(new ThumbnailCallback(tasks, 1));
                return resultTask;
            } else {
                Log.println(
                        Log.ERROR,
                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                        String.valueOf("deleteMediaAsyncImpl, unsupported media ".concat(mediaId))
                );
                // Keys that resolve to neither a numeric id nor a burst group end in a failed task
                // with NoWhenBranchMatchedException.
                return TaskUtils.failedTask(
                        MediaInfo2.class,
                        new kotlin.NoWhenBranchMatchedException(
                                StringFormatter.concat("Unsupported media ", mediaId, ".")
                        )
                );
            }
        }
    }

    /**
     * Overload keyed by the numeric id, also called once per burst frame. A set
     * IdAllocator.firstId bit in options sends it to the MediaTask3/DeleteMediaTask branch instead
     * of the trash stages.
     */
    public static final Task deleteMediaAsyncImpl(MediaStoreMediaSource source, long mediaId, CancellationToken cancellationToken, long options) {
        // A null lookup result ends in a failed task with IllegalArgumentException, logged at
        // error level.
        BaseMediaInfo mediaInfo = (BaseMediaInfo)source.mediaInfoById.d(mediaId);
        if (mediaInfo == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.surround(mediaId, "deleteMediaAsyncImpl, media ", " not found")));
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.surround(mediaId, "Media ", " not found.")));
        } else {
            // Reading this static field initializes MutableMediaSource; getClass() throws
            // NullPointerException if the field is null.
            MutableMediaSource.DEFAULT_MUTABLE_OPTIONS.getClass();
            // Without this option flag the media is moved to the trash
            if ((options & IdAllocator.firstId) == 0L) {
                // Trashing media that is already trashed is not an error: a warning is logged and
                // an already-succeeded task carrying the current info is returned.
                if (mediaInfo.isTrashed()) {
                    Log.println(Log.WARN, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.surround(mediaId, "deleteMediaAsyncImpl, media ", " is already trashed")));
                    return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo, null);
                }

                // Kotlin Ref holders are passed by reference to both stages, so whatever one stage
                // stores in them the other sees.
                kotlin.jvm.internal.Ref.LongRef counter = new kotlin.jvm.internal.Ref.LongRef();
                kotlin.jvm.internal.Ref.ObjectRef firstResult = new kotlin.jvm.internal.Ref.ObjectRef();
                kotlin.jvm.internal.Ref.ObjectRef secondResult = new kotlin.jvm.internal.Ref.ObjectRef();
                Task task;
                // With write access, the chain starts from the already-completed
                // Task.SUCCEEDED_TASK; otherwise it waits on a write-permission request for this
                // id. The other two paths below gate the same way.
                if (mediaInfo.hasWriteAccess()) {
                    task = Task.SUCCEEDED_TASK;
                } else {
                    task = source.requestWriteMediaPermission(mediaId, cancellationToken);
                }

                // Stage one runs MediaCopyTask on source.getExecutor() at HIGHEST priority under
                // the caller's token. Stage two runs MediaFileTask on source.handler with
                // CancellationToken.EMPTY rather than that token.
                Task continuation = task.continueWithExecutorFunction(
                    kotlin.Unit.class,
                    source.getExecutor(),
                    TaskPriority.HIGHEST,
                    cancellationToken,
                    new MediaCopyTask(
                            cancellationToken,
                            mediaId,
                            mediaInfo,
                            counter,
                            source,
                            firstResult,
                            secondResult
                    )
                ).continueWithHandler(
                        MediaInfo2.class, source.handler, CancellationToken.EMPTY,
                        new MediaFileTask(
                                source,
                                mediaId,
                                secondResult,
                                counter,
                                firstResult
                        )
                );

                // The second argument distinguishes the three paths: 1 here, 2 for the flagged
                // branch, 0 for restore.
                continuation.addContinuation(new MediaStoreTaskCallback2(mediaId, 1));
                return continuation;
            } else {
                Task task;
                if (mediaInfo.hasWriteAccess()) {
                    task = Task.SUCCEEDED_TASK;
                } else {
                    task = source.requestWriteMediaPermission(mediaId, cancellationToken);
                }

                // Flagged branch: MediaTask3 runs as an action rather than a function, then
                // DeleteMediaTask runs on the handler; no Ref holders or counter are shared.
                Task continuation = task.continueWithExecutorAction(
                    kotlin.Unit.class,
                    source.getExecutor(),
                    TaskPriority.HIGHEST,
                    cancellationToken,
                    new MediaTask3(
                            cancellationToken,
                            source,
                            mediaId,
                            mediaInfo
                    )
                ).continueWithHandler(
                        MediaInfo2.class, source.handler, CancellationToken.EMPTY,
                        new DeleteMediaTask(mediaId, source)
                );

                continuation.addContinuation(new MediaStoreTaskCallback2(mediaId, 2));
                return continuation;
            }
        }
    }

    /**
     * Mirrors the trash path of deleteMediaAsyncImpl but takes no options and keeps no counter.
     */
    public static final Task restoreMediaAsyncImpl(MediaStoreMediaSource source, long mediaId, CancellationToken cancellationToken) {
        BaseMediaInfo mediaInfo = (BaseMediaInfo)source.mediaInfoById.d(mediaId);
        if (mediaInfo == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.surround(mediaId, "restoreMediaAsyncImpl, media ", " not found")));
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.surround(mediaId, "Media ", " not found.")));
        } else if (!mediaInfo.isTrashed()) {
            Log.println(Log.WARN, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.surround(mediaId, "restoreMediaAsyncImpl, media ", " is not trashed")));
            // Restoring media that is not trashed succeeds at once with the current info, after a
            // warning log.
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo, null);
        } else {
            kotlin.jvm.internal.Ref.ObjectRef firstResult = new kotlin.jvm.internal.Ref.ObjectRef();
            kotlin.jvm.internal.Ref.ObjectRef secondResult = new kotlin.jvm.internal.Ref.ObjectRef();
            Task task;
            if (mediaInfo.hasWriteAccess()) {
                task = Task.SUCCEEDED_TASK;
            } else {
                task = source.requestWriteMediaPermission(mediaId, cancellationToken);
            }

            // MediaOperationTask runs on the executor and MediaTask3 on the handler, sharing the
            // two Ref holders; the handler stage takes secondResult before firstResult.
            Task continuation = task.continueWithExecutorFunction(
                kotlin.Unit.class, source.getExecutor(), TaskPriority.HIGHEST, cancellationToken,
                new MediaOperationTask(
                        cancellationToken,
                        mediaId,
                        mediaInfo,
                        source,
                        firstResult, secondResult
                )
            ).continueWithHandler(
                    MediaInfo2.class, source.handler, CancellationToken.EMPTY,
                    new MediaTask3(
                            source,
                            mediaId,
                            secondResult,
                            firstResult
                    )
            );
            continuation.addContinuation(new MediaStoreTaskCallback2(mediaId, 0));
            return continuation;
        }
    }

}
