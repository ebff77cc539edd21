/*
 * Checks, then starts, copy and move operations for media items held in a MediaStoreMediaSource's
 * index, and returns Task objects for callers to chain on. Each operation looks the item up by
 * numeric id. It rejects missing, trashed or invalid-directory requests with failed tasks. When
 * the transfer would change nothing, it returns a succeeded task carrying the unchanged item. The
 * real work is split into a background step on the source's executor and a follow-up step on the
 * source's handler; both steps receive mutable Ref holders created here. copyMedia also accepts
 * non-numeric keys for burst groups and starts one copy per frame, while deleteMediaEntry deletes
 * a media-store row and logs the result, and replaceTrailingDirName rewrites the last directory of
 * a path.
 */
package app.util;

import kotlin.jvm.internal.Ref.LongRef;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.media2.BaseMediaInfo;
import app.media2.BurstGroup;
import app.media2.MediaCopyTask2;
import app.media2.MediaInfo2;
import app.media2.MediaItemDetails;
import app.media2.MediaMoveTask;
import app.media2.MediaStoreClient;
import app.media2.MediaStoreLogCallback;
import app.media2.MediaStoreTaskCallback;
import app.media2.MediaStoreTransferTask;
import app.media2.MediaSyncCallback;
import app.media2.MoveMediaTask;
import app.media2.IdAllocator;
import app.media2.SwitchMapHolder;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import com.taltato.gallery.media.MediaStoreMediaSource;
import app.naming.NameGenerator;
import app.util.StringFormatter;
import kotlin.text.StringsKt;
import app.category.MediaCategory;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.Unit;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public abstract class MediaFileTransfer {

    /**
     * Resolves mediaId in source.mediaInfoById and returns a task whose result is a MediaInfo2.
     * Validation problems come back as failed tasks rather than as thrown exceptions, and each
     * early return is a task that is already finished.
     */
    public static final Task copyMediaById(MediaStoreMediaSource source, long mediaId, String targetDir, CancellationToken cancellationToken, long flags) {
        // An id absent from mediaInfoById fails here, before any directory check.
        BaseMediaInfo baseMediaInfo = (BaseMediaInfo) source.mediaInfoById.get(mediaId);
        if (baseMediaInfo == null) {
            String tag = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, media ", " not found");
            // The null guards around each built message make sure Log.println is never handed
            // null; the same pattern repeats before every log call in this class.
            String msg = fullMessage != null ? fullMessage.toString() : null;
            if (msg == null) msg = "null";
            // Priority 6 is Log.ERROR; the skip paths below use 5 (WARN) and the start message
            // uses 3 (DEBUG).
            Log.println(6, tag, msg);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.wrapNumber(mediaId, "Media ", " not found.")));
        }
        if (baseMediaInfo.isTrashed()) {
            String tag2 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage2 = StringFormatter.appendNumber("copyMediaAsyncImpl, cannot copy trashed media ", mediaId);
            String msg2 = fullMessage2 != null ? fullMessage2.toString() : null;
            if (msg2 == null) msg2 = "null";
            Log.println(6, tag2, msg2);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.wrapNumber(mediaId, "Cannot copy trashed media ", ".")));
        }

        if (!NameGenerator.isValidDirectory(targetDir)) {
            String tag3 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage3 = "copyMediaAsyncImpl, cannot copy media " + mediaId + " to invalid directory '" + targetDir + "'";
            String msg3 = fullMessage3 != null ? fullMessage3.toString() : null;
            if (msg3 == null) msg3 = "null";
            Log.println(6, tag3, msg3);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException("Cannot copy media " + mediaId + " to invalid directory '" + targetDir + "'."));
        }
        String normalizedTargetDir = NameGenerator.normalizeDirectory(targetDir);
        String bucketName = baseMediaInfo.getBucketName();
        // The skip checks inside this block apply only when flags has the IdAllocator.secondId bit
        // set; without that bit, a copy into the item's own bucket or into its special directory
        // goes ahead.
        if ((flags & IdAllocator.secondId) != 0L) {
            // Example: with the bit set, if normalizeDirectory returns exactly the item's bucket
            // name, the result is a succeeded task holding the same baseMediaInfo and no copy is
            // made.
            if (Preconditions.areEqual(bucketName, normalizedTargetDir)) {
                String tag4 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage4 = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, skip copying media ", " to same directory");
                String msg4 = fullMessage4 != null ? fullMessage4.toString() : null;
                if (msg4 == null) msg4 = "null";
                Log.println(5, tag4, msg4);
                return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
            }
            // Each special-directory check compares the full target path against a prefix read
            // from one of the source's state holders. The essential-space and screenshot checks
            // pass false and match case-sensitively, while the camera check passes true and
            // ignores case.
            if (baseMediaInfo.isCreatedByEssentialSpace() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.imagesStateHolder.get(), false)) {
                String tag5 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage5 = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, skip copying media ", " created by essential space to essential space directory");
                String msg5 = fullMessage5 != null ? fullMessage5.toString() : null;
                if (msg5 == null) msg5 = "null";
                Log.println(5, tag5, msg5);
                return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
            }
            if (baseMediaInfo.isTakenByCamera() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.volumeStateHolder.get(), true)) {
                String tag6 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage6 = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, skip copying media ", " taken by camera to camera directory");
                String msg6 = fullMessage6 != null ? fullMessage6.toString() : null;
                if (msg6 == null) msg6 = "null";
                Log.println(5, tag6, msg6);
                return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
            }
            if (baseMediaInfo.isTakenByScreenshot() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.filesStateHolder.get(), false)) {
                String tag7 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage7 = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, skip copying media ", " taken by screenshot to screenshots directory");
                String msg7 = fullMessage7 != null ? fullMessage7.toString() : null;
                if (msg7 == null) msg7 = "null";
                Log.println(5, tag7, msg7);
                return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
            }
        }

        // Cancellation is checked only once here, after validation; after this point, the token
        // goes to the executor call.
        if (cancellationToken.cancelled) {
            String tag8 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage8 = StringFormatter.wrapNumber(mediaId, "copyMediaAsyncImpl, copying media ", " has already been cancelled");
            String msg8 = fullMessage8 != null ? fullMessage8.toString() : null;
            if (msg8 == null) msg8 = "null";
            Log.println(5, tag8, msg8);
            return TaskUtils.cancelledTask(MediaInfo2.class);
        }

        String tag9 = TaskUtils.buildLogTag("MediaStoreMediaSource");
        String fullMessage9 = "copyMediaAsyncImpl, start copying media " + mediaId + " from '" + bucketName + "' to '" + normalizedTargetDir + "'";
        String msg9 = fullMessage9 != null ? fullMessage9.toString() : null;
        if (msg9 == null) msg9 = "null";
        Log.println(3, tag9, msg9);

        // A shared holder starting at -1. MediaCopyTask2, MediaSyncCallback and
        // MediaStoreTaskCallback all receive this same object, so all three steps see the same
        // element.
        LongRef intRef = new LongRef();
        intRef.element = -1L;

        // The copy runs on the source's executor at LOW priority under the caller's token, and its
        // task result type is Unit.
        Task task = TaskUtils.callWithPriority(Unit.class, source.getExecutor(), TaskPriority.LOW, cancellationToken, new MediaCopyTask2(mediaId, baseMediaInfo, source, cancellationToken, normalizedTargetDir, targetDir, intRef));
        // The MediaInfo2 result is produced on source.handler. Passing CancellationToken.EMPTY
        // means the caller's token is not applied to this step.
        Task whenSucceedTask = task.thenWithHandler(MediaInfo2.class, source.handler, CancellationToken.EMPTY, new MediaSyncCallback(source, intRef, 0));
        // The completion callback gets the media id, both directory names and the shared holder,
        // and is attached before the task is returned.
        whenSucceedTask.addCompletionCallback(new MediaStoreTaskCallback(mediaId, bucketName, normalizedTargetDir, intRef));
        return whenSucceedTask;
    }

    /**
     * Entry point that accepts either a numeric media id or a key into source.mediaInfoByKey; all
     * parameters are null-checked before any lookup.
     */
    public static final Task copyMedia(MediaStoreMediaSource source, String mediaId, String relativeDirPath, CancellationToken cancellationToken, long flags) {
        Preconditions.checkNotNullParam(mediaId, "mediaId");
        Preconditions.checkNotNullParam(relativeDirPath, "relativeDirPath");
        Preconditions.checkNotNullParam(cancellationToken, "cancellationToken");
        Preconditions.checkNotNullValue(source);

        // Example: "1234" parses and goes straight to copyMediaById, while "abc" does not parse
        // and falls through to the key lookup.
        Number mediaIdNumber = StringsKt.toLongOrNull(mediaId);
        if (mediaIdNumber != null) {
            return copyMediaById(source, mediaIdNumber.longValue(), relativeDirPath, cancellationToken, flags);
        }

        MediaInfo2 mediaInfo2 = (MediaInfo2) source.mediaInfoByKey.get(mediaId);
        if (mediaInfo2 != null) {
            // Only burst groups can be copied by key. Each frame is copied by its own id with the
            // same directory, token and flags, and any other MediaInfo2 type is rejected as
            // unknown.
            if (mediaInfo2 instanceof BurstGroup) {
                // The pooled list holds the per-frame tasks. It goes back to the pool on the
                // cancelled, faulted and found paths, so it must not be used after those returns.
                PlainList mutableList = ObjectPools.obtainList();
                List frames = ((BurstGroup) mediaInfo2).frames;
                mutableList.ensureCapacity(frames.size());
                for (Object obj : frames) {
                    BaseMediaInfo frame = (BaseMediaInfo) obj;
                    mutableList.add(copyMediaById(source, frame.mediaId, relativeDirPath, cancellationToken, flags));
                }
                // The combined task is checked straight away. Cancelled, faulted and completed
                // states are answered synchronously, and any other state is handed to the handler
                // continuation at the end.
                Task task = TaskUtils.whenAllTasks(mutableList, cancellationToken);
                if (task.isCancelled()) {
                    ObjectPools.recycleList(mutableList);
                    return TaskUtils.cancelledTask(MediaInfo2.class);
                }
                if (task.isFaulted()) {
                    ObjectPools.recycleList(mutableList);
                    Throwable error = task.error;
                    // A fault is passed on with the combined task's own error, which must not be
                    // null.
                    Preconditions.checkNotNull(error);
                    return TaskUtils.failedTask(MediaInfo2.class, error);
                }
                // Walks the frame tasks in frame order and returns the first result that is a
                // MediaItemDetails whose bucketName2 value is found as a key in mediaInfoByKey.
                if (task.isCompleted()) {
                    Iterator it = mutableList.iterator();
                    Preconditions.checkNotNullExpressionValue(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object next = it.next();
                        Preconditions.checkNotNullExpressionValue(next, "next(...)");
                        Task t = (Task) next;
                        Object result = t.getResult();
                        MediaItemDetails mediaItemDetails = null;
                        if (result instanceof MediaItemDetails) {
                            mediaItemDetails = (MediaItemDetails) result;
                        }
                        if (mediaItemDetails != null) {
                            MediaInfo2 mediaInfo2Target = (MediaInfo2) source.mediaInfoByKey.get(mediaItemDetails.bucketName2);
                            if (mediaInfo2Target != null) {
                                ObjectPools.recycleList(mutableList);
                                return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, mediaInfo2Target, null);
                            }
                        }
                    }
                    // Reached when no frame result resolves, including when frames is empty and
                    // the combined task reports completion.
                    String tag = TaskUtils.buildLogTag("MediaStoreMediaSource");
                    String fullMessage = StringFormatter.concat("copyMediaAsyncImpl, media ", mediaId, " not found after copying");
                    String msg = fullMessage != null ? fullMessage.toString() : null;
                    if (msg == null) msg = "null";
                    Log.println(6, tag, msg);
                    return TaskUtils.failedTask(MediaInfo2.class, new RuntimeException(StringFormatter.concat("Media ", mediaId, " not found after copying.")));
                }
                // MediaStoreTransferTask finishes the still-running case on source.handler,
                // receiving the pooled list, the original key and the source.
                return task.continueWithHandler(MediaInfo2.class, source.handler, CancellationToken.EMPTY, new MediaStoreTransferTask(mutableList, mediaId, source, 1));
            } else {
                // A key entry that is not a BurstGroup fails as unknown media.
                String tag2 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage2 = "copyMediaAsyncImpl, unknown media ".concat(mediaId);
                String msg2 = fullMessage2 != null ? fullMessage2.toString() : null;
                if (msg2 == null) msg2 = "null";
                Log.println(6, tag2, msg2);
                return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Unknown media ", mediaId, ".")));
            }
        }

        // No numeric parse and no key entry, so the request fails with IllegalArgumentException.
        String tag3 = TaskUtils.buildLogTag("MediaStoreMediaSource");
        String fullMessage3 = StringFormatter.concat("copyMediaAsyncImpl, media ", mediaId, " not found");
        String msg3 = fullMessage3 != null ? fullMessage3.toString() : null;
        if (msg3 == null) msg3 = "null";
        Log.println(6, tag3, msg3);
        return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.concat("Media ", mediaId, " not found.")));
    }

    /**
     * Deletes the row for uri through the URI that mediaStoreClient resolves, then logs the
     * outcome against originalId; exactly one deleted row counts as success, and any other count
     * is logged as an error.
     */
    public static final void deleteMediaEntry(MediaStoreClient mediaStoreClient, Uri uri, long originalId) {
        try {
            Uri resolvedUri = mediaStoreClient.resolveUri(uri);
            int deletedCount = mediaStoreClient.client.delete(resolvedUri, null);
            if (deletedCount == 1) {
                String tag = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage = "copyMediaAsyncImpl, new media " + ContentUris.parseId(uri) + " was deleted for copying media " + originalId;
                String msg = fullMessage != null ? fullMessage.toString() : null;
                if (msg == null) msg = "null";
                Log.println(5, tag, msg);
            } else {
                String tag2 = TaskUtils.buildLogTag("MediaStoreMediaSource");
                String fullMessage2 = "copyMediaAsyncImpl, failed to delete media " + ContentUris.parseId(uri) + " for copying media " + originalId;
                String msg2 = fullMessage2 != null ? fullMessage2.toString() : null;
                if (msg2 == null) msg2 = "null";
                Log.println(6, tag2, msg2);
            }
        } catch (Throwable th) {
            String tag3 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage3 = app.util.StringFormatter.wrapBuilder(ContentUris.parseId(uri),
                    "copyMediaAsyncImpl, failed to delete media ", " for copying media ").append(originalId).toString();
            String msg3 = fullMessage3 != null ? fullMessage3.toString() : null;
            if (msg3 == null) msg3 = "null";
            Log.e(tag3, msg3, th);
        }
    }

    /**
     * Follows the same validation order as copyMediaById, but the same-directory and
     * special-directory skips always apply here, since there is no flags argument.
     */
    public static final Task moveMediaById(long targetId, MediaStoreMediaSource source, CancellationToken cancellationToken, String targetDir) {
        BaseMediaInfo baseMediaInfo = (BaseMediaInfo) source.mediaInfoById.get(targetId);
        if (baseMediaInfo == null) {
            String tag = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, media ", " not found");
            String msg = fullMessage != null ? fullMessage.toString() : null;
            if (msg == null) msg = "null";
            Log.println(6, tag, msg);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.wrapNumber(targetId, "Media ", " not found.")));
        }
        if (baseMediaInfo.isTrashed()) {
            String tag2 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage2 = StringFormatter.appendNumber("moveMediaAsyncImpl, cannot move trashed media ", targetId);
            String msg2 = fullMessage2 != null ? fullMessage2.toString() : null;
            if (msg2 == null) msg2 = "null";
            Log.println(6, tag2, msg2);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException(StringFormatter.wrapNumber(targetId, "Cannot move trashed media ", ".")));
        }

        if (!NameGenerator.isValidDirectory(targetDir)) {
            String tag3 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage3 = "moveMediaAsyncImpl, cannot move media " + targetId + " to invalid directory '" + targetDir + "'";
            String msg3 = fullMessage3 != null ? fullMessage3.toString() : null;
            if (msg3 == null) msg3 = "null";
            Log.println(6, tag3, msg3);
            return TaskUtils.failedTask(MediaInfo2.class, new IllegalArgumentException("Cannot move media " + targetId + " to invalid directory '" + targetDir + "'."));
        }
        String normalizedTargetDir = NameGenerator.normalizeDirectory(targetDir);
        String bucketName = baseMediaInfo.getBucketName();
        if (Preconditions.areEqual(bucketName, normalizedTargetDir)) {
            String tag4 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage4 = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, move media ", " to same directory");
            String msg4 = fullMessage4 != null ? fullMessage4.toString() : null;
            if (msg4 == null) msg4 = "null";
            Log.println(5, tag4, msg4);
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
        }
        if (baseMediaInfo.isCreatedByEssentialSpace() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.imagesStateHolder.get(), false)) {
            String tag5 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage5 = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, skip moving media ", " created by essential space to essential space directory");
            String msg5 = fullMessage5 != null ? fullMessage5.toString() : null;
            if (msg5 == null) msg5 = "null";
            Log.println(5, tag5, msg5);
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
        }
        if (baseMediaInfo.isTakenByCamera() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.volumeStateHolder.get(), true)) {
            String tag6 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage6 = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, skip moving media ", " taken by camera to camera directory");
            String msg6 = fullMessage6 != null ? fullMessage6.toString() : null;
            if (msg6 == null) msg6 = "null";
            Log.println(5, tag6, msg6);
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
        }
        if (baseMediaInfo.isTakenByScreenshot() && StringsKt.startsWith(NameGenerator.toFullPath(normalizedTargetDir), (String) source.filesStateHolder.get(), false)) {
            String tag7 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage7 = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, skip moving media ", " taken by screenshot to screenshots directory");
            String msg7 = fullMessage7 != null ? fullMessage7.toString() : null;
            if (msg7 == null) msg7 = "null";
            Log.println(5, tag7, msg7);
            return new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, baseMediaInfo, null);
        }

        // Cancellation is checked once, after all skips; from here on, the token goes to the
        // chained tasks.
        if (cancellationToken.cancelled) {
            String tag8 = TaskUtils.buildLogTag("MediaStoreMediaSource");
            String fullMessage8 = StringFormatter.wrapNumber(targetId, "moveMediaAsyncImpl, moving media ", " has already been cancelled");
            String msg8 = fullMessage8 != null ? fullMessage8.toString() : null;
            if (msg8 == null) msg8 = "null";
            Log.println(5, tag8, msg8);
            return TaskUtils.cancelledTask(MediaInfo2.class);
        }

        String tag9 = TaskUtils.buildLogTag("MediaStoreMediaSource");
        String fullMessage9 = "moveMediaAsyncImpl, start moving media " + targetId + " from '" + bucketName + "' to '" + normalizedTargetDir + "'";
        String msg9 = fullMessage9 != null ? fullMessage9.toString() : null;
        if (msg9 == null) msg9 = "null";
        Log.println(3, tag9, msg9);

        // Holders passed to both MediaMoveTask and MoveMediaTask: two strings starting empty, a
        // third left null, an int starting at -1 and a boolean starting false, so both steps work
        // on the same cells.
        ObjectRef stringRef1 = new ObjectRef();
        stringRef1.element = "";
        ObjectRef stringRef2 = new ObjectRef();
        stringRef2.element = "";
        ObjectRef stringRef3 = new ObjectRef();
        IntRef intRef = new IntRef();
        intRef.element = -1;
        BooleanRef boolRef = new BooleanRef();
        // The external storage root is used to build the root-based target path below.
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Determine target file path based on media type
        MediaCategory mediaCategory = baseMediaInfo.getMediaType();
        File file1;
        // Categories mapped to case 1 always target the storage root joined with the normalized
        // directory; other categories first try to rewrite the item's own path.
        switch (SwitchMapHolder.$SwitchMap$app$category$MediaCategory[mediaCategory.ordinal()]) {
            case 1:
                file1 = new File(app.util.StringFormatter.concat(externalStoragePath, "/", normalizedTargetDir));
                break;
            default:
                // The path is rewritten only when both the display name and the bucket name are
                // non-empty; otherwise the same root-based path is used.
                if (baseMediaInfo.getDisplayName().length() > 0 && baseMediaInfo.getBucketName().length() > 0) {
                    // If the display name does not contain "/" followed by the bucket name, it is
                    // used unchanged as the target file path.
                    String replacedPath = replaceTrailingDirName(baseMediaInfo.getDisplayName(), baseMediaInfo.getBucketName(), normalizedTargetDir);
                    file1 = new File(replacedPath);
                } else {
                    file1 = new File(app.util.StringFormatter.concat(externalStoragePath, "/", normalizedTargetDir));
                }
                break;
        }

        // Write permission for the item is requested first. MediaMoveTask is chained after it on
        // the executor at HIGHEST priority, under the caller's token.
        Task task1 = source.requestWriteMediaPermission(targetId, cancellationToken);
        MediaMoveTask moveTask = new MediaMoveTask(cancellationToken, targetId, source, file1, normalizedTargetDir, baseMediaInfo, stringRef1, stringRef2, intRef, stringRef3, boolRef, bucketName);
        Task whenSucceedTask = task1.thenCallWithPriority(Unit.class, source.getExecutor(), TaskPriority.HIGHEST, cancellationToken, moveTask);
        // MoveMediaTask produces the MediaInfo2 result on source.handler, receiving file1 and the
        // shared holders; CancellationToken.EMPTY keeps the caller's token off this step.
        Task syncTask = whenSucceedTask.continueWithHandler(MediaInfo2.class, source.handler, CancellationToken.EMPTY, new MoveMediaTask(source, targetId, file1, stringRef2, stringRef1, normalizedTargetDir, stringRef3, intRef, boolRef));
        // The logging callback is attached before the task is returned, so it sees every outcome
        // of the chain.
        syncTask.addCompletionCallback(new MediaStoreLogCallback(targetId, bucketName, normalizedTargetDir));
        return syncTask;
    }

    /**
     * Replaces dirName at the end of fullPath with newDirName, but only when "/" + dirName appears
     * somewhere in fullPath; all matching is case-sensitive.
     */
    public static final String replaceTrailingDirName(String fullPath, String dirName, String newDirName) {
        if (StringsKt.contains(fullPath, "/" + dirName, false)) {
            Preconditions.checkNotNullParam(dirName, "suffix");
            // Example: ("/storage/DCIM/Camera", "Camera", "Pictures") strips the suffix to
            // "/storage/DCIM/" and returns "/storage/DCIM/Pictures".
            if (StringsKt.endsWith(fullPath, dirName, false)) {
                String prefix = fullPath.substring(0, fullPath.length() - dirName.length());
                Preconditions.checkNotNullExpressionValue(prefix, "substring(...)");
                fullPath = prefix;
            }
            // When dirName follows a slash but is not the suffix, nothing is stripped and
            // newDirName is appended to the whole path: ("/a/Camera/x", "Camera", "New") gives
            // "/a/Camera/xNew".
            return fullPath.concat(newDirName);
        }
        // Without "/" + dirName in it, fullPath is returned unchanged.
        return fullPath;
    }
}
