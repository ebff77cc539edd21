/*
 * Provides two callbacks around changing one face's group, picked by the constructor used. Kind 1
 * receives the TaskContext of the change. It finds the holder with the given id in the manager's
 * tempFaces, sets its group to 2 in both the holder and the manager's parallel groupIds array, and
 * saves it. On success it posts a manager runnable carrying the context and a rebuilt face to the
 * manager's handler. On a save failure it rolls both back and fails the context. Kind 0 receives
 * the finished Task and only logs whether the change succeeded, was cancelled or failed. Both
 * return Unit.
 */
package app.media2;

import android.graphics.RectF;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.ManagerRunnable;
import app.util.StringFormatter;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.protobuf.TaskExtensionsKt;
import app.protobuf.Preconditions;
import app.task.Task;
import app.task.TaskContext;

import com.taltato.gallery.media.BeldatecFaceManager;

import java.util.Iterator;
import java.util.List;

public final class FaceGroupChangeTask implements Function1 {
    /**
     * 1 for the constructor taking the face first, which performs the change; 0 for the one taking
     * the manager first, which logs the result.
     */
    public final int kind;
    /**
     * The face being changed; kind 1 copies its fields, and kind 0 reads only its groupId for
     * logging.
     */
    public final FaceInfo2 group;
    public final BeldatecFaceManager manager;
    /**
     * Id of the face to change. Kind 1 matches it against FaceHolder.id, and every log line prints
     * it.
     */
    public final int faceId;

    public FaceGroupChangeTask(FaceInfo2 face, BeldatecFaceManager manager, int faceId) {
        this.kind = 1;
        this.group = face;
        this.manager = manager;
        this.faceId = faceId;
    }

    public FaceGroupChangeTask(BeldatecFaceManager mediaManager, int i, FaceInfo2 face) {
        this.kind = 0;
        this.manager = mediaManager;
        this.faceId = i;
        this.group = face;
    }

    @Override
    public final Object invoke(Object object) {
        Unit unit = Unit.INSTANCE;
        String str = "null";
        int integerResult = faceId;
        BeldatecFaceManager faceManager = manager;
        FaceInfo2 face = group;
        String str2;
        switch(kind) {
            case 0:
                {
                    Task task = (Task) object;
                    List list = BeldatecFaceManager.faceMediaKeys;
                    Preconditions.requireParameter(task, "it");
                    // There are three outcomes. Success logs at DEBUG. Completed without success
                    // is treated as cancelled and logged at WARN. Anything else is a failure
                    // logged at ERROR.
                    boolean succeeded = task.isSucceeded();
                    int fromGroupId = face.groupId;
                    if (succeeded) {
                        String tag2 = LogConfig.TAG;
                        String loggingTag2 = TaskUtils.galleryTag(faceManager.getLogTag());
                        String s2 = app.util.StringFormatter.concat("changeFaceGroupAsync, complete changing face group of face #",
                                integerResult, " from #", fromGroupId, " to #-1");
                        // Falls back to the literal text null if formatting yields nothing.
                        if ((s2)  != null) {
                            str2 = s2.toString();
                            if ((str2)  != null) {
                                str = str2;
                            }
                        }
                        Log.println(3, loggingTag2, str);
                    } else if (task.isCompleted()) {
                        String tag2 = LogConfig.TAG;
                        String loggingTag2 = TaskUtils.galleryTag(faceManager.getLogTag());
                        String s2 = app.util.StringFormatter.concat("changeFaceGroupAsync, cancelled changing face group of face #",
                                integerResult, " from #", fromGroupId, " to #-1");
                        if ((s2)  != null) {
                            str2 = s2.toString();
                            if ((str2)  != null) {
                                str = str2;
                            }
                        }
                        Log.println(5, loggingTag2, str);
                    } else {
                        String tag2 = LogConfig.TAG;
                        String loggingTag2 = TaskUtils.galleryTag(faceManager.getLogTag());
                        String s2 = app.util.StringFormatter.concat("changeFaceGroupAsync, failed to change face group of face #",
                                integerResult, " from #", fromGroupId, " to #-1");
                        if ((s2)  != null) {
                            str2 = s2.toString();
                            if ((str2)  != null) {
                                str = str2;
                            }
                        }
                        Log.println(6, loggingTag2, str);
                    }
                    return unit;
                }
            default:
                {
                    TaskContext taskControl = (TaskContext) object;
                    List list2 = BeldatecFaceManager.faceMediaKeys;
                    Preconditions.requireParameter(taskControl, "taskControl");
                    // Called on the context before any lookup, so it runs even when the face is
                    // not found.
                    TaskExtensionsKt.cancelNow(taskControl);
                    RectF bounds = face.bounds;
                    byte[] feature = face.feature;
                    float quality = face.quality;
                    long presentationTime = face.presentationTime;
                    int id = face.id;
                    int baseGroupId = face.baseGroupId;
                    // A new face record with the old face's fields except -1 as the third
                    // argument. It is built before the search, so it is simply discarded if the
                    // face is missing.
                    FaceInfo2 face2 = new FaceInfo2(quality, id, -1, baseGroupId, presentationTime, bounds, feature);
                    Iterator iterator = faceManager.tempFaces.iterator();
                    // Position counter kept alongside the iterator, so groupIds[i] addresses the
                    // same slot as the matching holder in tempFaces.
                    int i = 0;
                    while (iterator.hasNext()) {
                        int nextIndex = i + 1;
                        FaceHolder face3 = (FaceHolder) iterator.next();
                        // Non-matching holders only bump the index; the first holder with a
                        // matching id is the one changed.
                        if (face3.id != integerResult) {
                            i = nextIndex;
                            continue;
                        }
                        String tag = LogConfig.TAG;
                        String b2 = faceManager.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String galleryTag = TaskUtils.galleryTag(b2);
                            String message = app.util.StringFormatter.concatPair(integerResult, i, "changeFaceGroupAsync, update face #",
                                    " at position ");
                            String text;
                            if (message == null || (text = message.toString()) == null) {
                                text = "null";
                            }
                            Log.println(2, galleryTag, text);
                        }
                        // The old group is kept so a failed save can restore it.
                        int i3 = face3.groupId;
                        String loggingTag3 = TaskUtils.galleryTag(faceManager.getLogTag());
                        String removeMessage = app.util.StringFormatter.concatPair(integerResult, face3.groupId, "changeFaceGroupAsync, remove face #",
                                " from face group #");
                        String removeText;
                        if (removeMessage == null || (removeText = removeMessage.toString()) == null) {
                            removeText = "null";
                        }
                        Log.println(5, loggingTag3, removeText);
                        // Holder and array are updated together and reverted together below. For
                        // example, face 12 at position 3 in group 5 gets group 2 in both, and
                        // reverts to 5 in both if saving fails.
                        face3.groupId = 2;
                        faceManager.groupIds[i] = 2;
                        // On success the context is passed to the posted runnable rather than
                        // finished here; on failure it is failed right away with the face id in
                        // the message.
                        if (!faceManager.saveFace(face3)) {
                            String loggingTag4 = TaskUtils.galleryTag(faceManager.getLogTag());
                            String failMessage = app.util.StringFormatter.prefixed(integerResult, "changeFaceGroupAsync, failed to save face #");
                            if (failMessage != null) {
                                String failText = failMessage.toString();
                                if (failText != null) {
                                    str = failText;
                                }
                            }
                            Log.println(6, loggingTag4, str);
                            face3.groupId = i3;
                            faceManager.groupIds[i] = i3;
                            String error = StringFormatter.wrapCount("Failed to save face #", ".", integerResult);
                            taskControl.fail(new RuntimeException(error));
                        } else {
                            faceManager.handler.post(new ManagerRunnable(taskControl, face2, faceManager, 7));
                        }
                        return unit;
                    }
                    // Reached when no holder in tempFaces has the id; the context then fails with
                    // the message Face #N not found.
                    String tag = LogConfig.TAG;
                    String loggingTag4 = TaskUtils.galleryTag(faceManager.getLogTag());
                    String s3 = StringFormatter.wrapCount("changeFaceGroupAsync, face #", " not found", integerResult);
                    if (s3 != null) {
                        str2 = s3.toString();
                        if (str2 != null) {
                            str = str2;
                        }
                    }
                    Log.println(6, loggingTag4, str);
                    String error = StringFormatter.wrapCount("Face #", " not found.", integerResult);
                    taskControl.fail(new RuntimeException(error));
                    return unit;
                }
        }
    }
}
