/*
 * Reassigns a set of faces from one face group to another as a cancellable background job, then
 * reports how it ended. Instances from the second constructor (type 0) run on a TaskContext. Each
 * face is looked up by id in the manager's tempFaces, given newGroupId in both its holder and the
 * parallel groupIds array, and saved. The saved faces are handed to a FaceGroupCombineTask posted
 * on the manager's handler. On cancellation the body reverts and re-saves the moved faces, then
 * throws OperationCanceledException. Instances from the first constructor (type 1) take the
 * finished Task, log success, cancellation or failure, and return the faces list to the object
 * pool.
 */
package app.media2;

import android.util.Log;

import app.collection.PlainList;
import app.task.Task;
import app.task.TaskContext;
import app.util.StringFormatter;

import com.taltato.gallery.media.BeldatecFaceManager;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Combining of face groups: the background body (type 0) and its completion listener (type 1).
 */
public final class FaceGroupCombineTask2 implements Function1 {
    /**
     * Picks the branch in invoke. 0 runs the body and expects a TaskContext argument; any other
     * value runs the completion listener and expects a Task.
     */
    public final int type;
    public final BeldatecFaceManager faceManager;
    /**
     * Pooled list of FaceInfo2 to move. The listener branch returns it to the pool, so it must not
     * be read after that branch has run.
     */
    public final PlainList faces;
    public final int newGroupId;
    /**
     * Group restored when a save fails or the job is cancelled.
     */
    public final int oldGroupId;

    /** Completion listener: logs the result and recycles the face list. */
    public FaceGroupCombineTask2(BeldatecFaceManager faceManager, PlainList faces, int newGroupId, int oldGroupId) {
        this.type = 1;
        this.faceManager = faceManager;
        this.faces = faces;
        this.newGroupId = newGroupId;
        this.oldGroupId = oldGroupId;
    }

    /** Body: moves the faces into the new group and saves them, rolling back when cancelled. */
    public FaceGroupCombineTask2(PlainList faces, BeldatecFaceManager faceManager, int newGroupId, int oldGroupId) {
        this.type = 0;
        this.faces = faces;
        this.faceManager = faceManager;
        this.newGroupId = newGroupId;
        this.oldGroupId = oldGroupId;
    }

    @Override
    public final Object invoke(Object arg) {
        BeldatecFaceManager faceManager = this.faceManager;
        int newGroupId = this.newGroupId;
        PlainList faces = this.faces;
        int oldGroupId = this.oldGroupId;
        switch (type) {
            case 0: {
                java.util.List list = BeldatecFaceManager.faceMediaKeys;
                TaskContext taskContext = (TaskContext) arg;
                Intrinsics.checkNotNullParameter(taskContext, "taskControl");
                // Fails fast when cancellation was requested before any face is touched, so
                // nothing needs rolling back in that case.
                taskContext.task.cancellationToken.throwIfCancelled();
                AtomicLong counter = app.collection.CollectionTracking.counter;
                // Pooled list of the successfully saved faces. It is recycled on cancel; otherwise
                // it is passed to the posted task and not recycled here.
                PlainList facesToSave = app.protobuf.ObjectPools.obtainList();
                java.util.Iterator iterator = faces.iterator();
                Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    Intrinsics.checkNotNullExpressionValue(o, "next(...)");
                    app.media2.FaceInfo2 face = (app.media2.FaceInfo2) o;
                    // Linear search of tempFaces by id. index ends as the position of the first
                    // match, or -1 if there is none. The same position is the face's slot in
                    // faceManager.groupIds, which is kept parallel to tempFaces.
                    java.util.Iterator iterator2 = faceManager.tempFaces.iterator();
                    int index = 0;
                    while (true) {
                        if (!iterator2.hasNext()) {
                            index = -1;
                            break;
                        }
                        Object next = iterator2.next();
                        if (((FaceHolder)next).id == face.id) {
                            break;
                        }
                        index++;
                    }
                    if (index < 0) {
                        String tag = app.collection.LogConfig.TAG;
                        String galleryTag = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                        String message = StringFormatter.wrapCount("combineFaceGroupsAsync, face #", " not found", face.id);
                        // Priority 6 is Log.ERROR. Log.println rejects a null message, hence the
                        // "null" fallback. A face missing from tempFaces is skipped, and no
                        // cancellation check runs for it.
                        Log.println(6, galleryTag, message == null ? "null" : message.toString());
                    } else {
                        String tag2 = app.collection.LogConfig.TAG;
                        String componentName = faceManager.getComponentName();
                        if (app.collection.LogConfig.debugEnabled) {
                            String tag3 = app.collection.TaskUtils.galleryTag(componentName);
                            // Verbose trace (priority 2), written only when LogConfig.debugEnabled
                            // is set.
                            String message2 = app.util.StringFormatter.concatPair(face.id, index, "combineFaceGroupsAsync, update face #", " at position ");
                            Log.println(2, tag3, message2 == null ? "null" : message2.toString());
                        }
                        Object faceEntry = faceManager.tempFaces.get(index);
                        Intrinsics.checkNotNullExpressionValue(faceEntry, "get(...)");
                        FaceHolder faceInfo = (FaceHolder) faceEntry;
                        // The holder and groupIds[index] are changed together so the parallel
                        // array matches the holder before the save.
                        faceInfo.groupId = newGroupId;
                        faceManager.groupIds[index] = newGroupId;
                        // On success the saved state is captured as a FaceInfo2 for the posted
                        // task. On failure both values go back to oldGroupId, so memory matches
                        // what was stored.
                        if (faceManager.saveFace(faceInfo)) {
                            FaceInfo2 info = faceInfo.toFaceInfo();
                            facesToSave.add(info);
                        } else {
                            String tag3 = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                            String message2 = app.util.StringFormatter.prefixed(face.id, "combineFaceGroupsAsync, failed to save face #");
                            Log.println(6, tag3, message2 == null ? "null" : message2.toString());
                            faceInfo.groupId = oldGroupId;
                            faceManager.groupIds[index] = oldGroupId;
                        }
                        // Cancellation is checked only after a found face has been processed, and
                        // it stops the loop early; faces not yet reached keep their group.
                        if (app.protobuf.TaskExtensionsKt.isCancelRequested(taskContext)) {
                            break;
                        }
                    }
                }
                // Checked again after the loop, so a cancel that arrives after the last face still
                // rolls back the whole batch.
                if (app.protobuf.TaskExtensionsKt.isCancelRequested(taskContext)) {
                    String tag4 = app.collection.LogConfig.TAG;
                    // Priority 5 is Log.WARN.
                    Log.println(5, app.collection.TaskUtils.galleryTag(faceManager.getComponentName()), "combineFaceGroupsAsync, rollback change because operation has been cancelled");
                    // The rollback pass looks each id up again, because the first loop may have
                    // stopped partway through the list.
                    java.util.Iterator iterator3 = faces.iterator();
                    Intrinsics.checkNotNullExpressionValue(iterator3, "iterator(...)");
                    while (iterator3.hasNext()) {
                        Object next2 = iterator3.next();
                        Intrinsics.checkNotNullExpressionValue(next2, "next(...)");
                        app.media2.FaceInfo2 face = (app.media2.FaceInfo2) next2;
                        PlainList faceList = faceManager.tempFaces;
                        java.util.Iterator it = faceList.iterator();
                        int i = 0;
                        while (true) {
                            if (!it.hasNext()) {
                                i = -1;
                                break;
                            }
                            Object next3 = it.next();
                            if (((FaceHolder)next3).id == face.id) {
                                break;
                            }
                            i++;
                        }
                        if (i >= 0) {
                            String tag5 = app.collection.LogConfig.TAG;
                            String componentName2 = faceManager.getComponentName();
                            if (app.collection.LogConfig.debugEnabled) {
                                String tag6 = app.collection.TaskUtils.galleryTag(componentName2);
                                String message3 = app.util.StringFormatter.concatPair(face.id, i, "combineFaceGroupsAsync, update face #", " at position ");
                                Log.println(2, tag6, message3 == null ? "null" : message3.toString());
                            }
                            Object faceEntry = faceList.get(i);
                            Intrinsics.checkNotNullExpressionValue(faceEntry, "get(...)");
                            FaceHolder faceInfo = (FaceHolder) faceEntry;
                            // Only faces now holding newGroupId are reverted; faces whose save
                            // failed already hold oldGroupId. Example: for faces A, B and C with a
                            // cancel after B, A and B are set back and saved again, while C was
                            // never reached and is left as it is.
                            if (faceInfo.groupId == newGroupId) {
                                faceInfo.groupId = oldGroupId;
                                faceManager.groupIds[i] = oldGroupId;
                                // A failed rollback save is only logged. The holder and groupIds
                                // keep oldGroupId either way.
                                if (!faceManager.saveFace(faceInfo)) {
                                    String tag6 = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                                    String message4 = app.util.StringFormatter.prefixed(face.id, "combineFaceGroupsAsync, failed to save face #");
                                    Log.println(6, tag6, message4 == null ? "null" : message4.toString());
                                }
                            }
                        }
                    }
                    AtomicLong counter2 = app.collection.CollectionTracking.counter;
                    // facesToSave goes back to the pool before throwing, because no task is posted
                    // to take it.
                    app.protobuf.ObjectPools.recycleList(facesToSave);
                    throw new android.os.OperationCanceledException();
                }
                // Follow-up work runs on faceManager.handler and carries the saved faces and the
                // TaskContext.
                faceManager.handler.post(new FaceGroupCombineTask(faceManager, facesToSave, newGroupId, taskContext));
                return Unit.INSTANCE;
            }
            default: {
                java.util.List list2 = BeldatecFaceManager.faceMediaKeys;
                // Listener branch. The finished Task's outcome picks the log priority: 3 (DEBUG)
                // on success, 5 (WARN) on cancel and 6 (ERROR) otherwise.
                Intrinsics.checkNotNullParameter((Task) arg, "it");
                if (((Task)arg).isSucceeded()) {
                    String tag7 = app.collection.LogConfig.TAG;
                    String galleryTag2 = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                    String message5 = app.util.StringFormatter.newBuilder("combineFaceGroupsAsync, complete combining face group #", newGroupId, " with ", faces.size(), " face(s) into face group #").append(oldGroupId).toString();
                    if (message5 != null) {
                        String okStr = message5.toString();
                        if (okStr != null) {
                            message5 = okStr;
                        }
                    }
                    Log.println(3, galleryTag2, message5);
                } else if (((Task)arg).isCancelled()) {
                    String tag8 = app.collection.LogConfig.TAG;
                    String galleryTag3 = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                    String message6 = app.util.StringFormatter.newBuilder("combineFaceGroupsAsync, cancelled combining face group #", newGroupId, " with ", faces.size(), " face(s) into face group #").append(oldGroupId).toString();
                    if (message6 != null) {
                        String okStr = message6.toString();
                        if (okStr != null) {
                            message6 = okStr;
                        }
                    }
                    Log.println(5, galleryTag3, message6);
                } else {
                    String tag9 = app.collection.LogConfig.TAG;
                    String galleryTag4 = app.collection.TaskUtils.galleryTag(faceManager.getComponentName());
                    String message7 = app.util.StringFormatter.newBuilder("combineFaceGroupsAsync, failed to combine face group #", newGroupId, " with ", faces.size(), " face(s) into face group #").append(oldGroupId).toString();
                    if (message7 != null) {
                        String okStr = message7.toString();
                        if (okStr != null) {
                            message7 = okStr;
                        }
                    }
                    Log.println(6, galleryTag4, message7);
                }
                AtomicLong counter3 = app.collection.CollectionTracking.counter;
                // Runs after logging in every outcome, because faces.size() is read for the
                // messages first.
                app.protobuf.ObjectPools.recycleList(faces);
                return Unit.INSTANCE;
            }
        }
    }
}
