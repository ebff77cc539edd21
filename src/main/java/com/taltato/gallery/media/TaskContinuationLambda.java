package com.taltato.gallery.media;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.IdAllocator;
import app.media2.MediaInfo2;
import app.media2.MediaSetKey;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import app.util.MediaTrashActions;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Continuations of the media manager's file jobs; kind picks the body, and first, second and
 * third are what that body was given.
 * Kind 11 (manager, delete tasks, media set key) reports how deleting the media of a set ended.
 * Kind 13 (media store source, media id, cancellation token), the body of the task that follows
 * the copy of a move done as copy and delete: it deletes the original and yields the copy.
 * Kind 14 (copied media info), the body after that delete: the copy is the result whatever the
 * delete did.
 */
public final class TaskContinuationLambda implements Function1 {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Any kind other than 11 and 13 runs the kind 14 body.
     */
    public final int kind;

    public TaskContinuationLambda(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /**
     * For kind 11, obj is the finished Task; for the other kinds it is the TaskContext of the
     * running task.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 11: {
                Task task = (Task) obj;
                MediaManagerImpl mediaManager = (MediaManagerImpl) this.first;
                Collection tasks = (Collection) this.second;
                MediaSetKey mediaSetKey = (MediaSetKey) this.third;
                String tag = TaskUtils.galleryTag(mediaManager.getComponentName());
                if (task.isSucceeded()) {
                    // The count is the number of delete tasks handed in, not a count of the
                    // deletes that succeeded.
                    Log.println(5, tag, "deleteMediaFromMediaSetAsync, complete deleting " + tasks.size() + " media from media set " + mediaSetKey);
                } else if (task.isFaulted()) {
                    Throwable error = task.error;
                    // A fault with no error object logs "null" as its message.
                    Log.println(6, tag, "deleteMediaFromMediaSetAsync, failed to delete media from media set " + mediaSetKey + ": " + (error != null ? error.getMessage() : null));
                } else {
                    Log.println(5, tag, "deleteMediaFromMediaSetAsync, deleting media from media set " + mediaSetKey + " has been cancelled");
                }
                return Unit.INSTANCE;
            }
            case 13: {
                // A task body: the copy is this task's parent, and the result comes from the
                // delete chained after it.
                TaskContext taskContext = (TaskContext) obj;
                Task copyTask = TaskUtils.currentParentTask();
                MediaStoreMediaSource source = (MediaStoreMediaSource) this.first;
                String mediaId = (String) this.second;
                CancellationToken cancellationToken = (CancellationToken) this.third;
                // Cancellation is checked before fault, so a cancelled copy is never reported as
                // an error. In both cases the original is left in place.
                if (copyTask.isCancelled()) {
                    TaskExtensionsKt.scheduleFirst(taskContext, TaskUtils.cancelledTask(MediaInfo2.class));
                    return Unit.INSTANCE;
                }
                if (copyTask.isFaulted()) {
                    TaskExtensionsKt.scheduleFirst(taskContext, TaskUtils.failedTask(MediaInfo2.class, copyTask.error));
                    return Unit.INSTANCE;
                }
                Object copied = copyTask.getResult();
                // The original is deleted for good (not trashed), since its copy now stands in
                // the target folder.
                Task deleteTask = MediaTrashActions.deleteMediaAsync(IdAllocator.firstId, source, cancellationToken, mediaId);
                // The kind 14 body gets the copy as its result and mediaId only for its log line.
                TaskExtensionsKt.scheduleFirst(taskContext, deleteTask.continueWithFunction(MediaInfo2.class, new TaskContinuationLambda(copied, mediaId, null, 14)));
                return Unit.INSTANCE;
            }
            default: {
                // Runs after the delete (this task's parent); the copy is the result either way.
                Task deleteTask = TaskUtils.currentParentTask();
                // A missing parent, or a delete that failed or was cancelled, is only logged. The
                // move still succeeds, and the media then exists both as the original and as the
                // copy.
                if (deleteTask == null || !deleteTask.isSucceeded()) {
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, media " + this.second + " was copied but could not be deleted");
                }
                ((TaskContext) obj).resolve(this.first);
                return Unit.INSTANCE;
            }
        }
    }
}
