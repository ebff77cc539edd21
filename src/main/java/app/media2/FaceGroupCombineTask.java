/*
 * Runs one face-group combine step. It hands the face list to onFacesAddedOrUpdated, then looks up
 * the destination group by groupId. If the group exists, the callback is resolved with its
 * snapshot; if it is absent, the step logs at error priority and fails the callback with an
 * IllegalStateException.
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.task.TaskContext;

import com.taltato.gallery.media.BeldatecFaceManager;

import app.util.StringFormatter;

import java.util.List;

public final class FaceGroupCombineTask implements Runnable {

    public final BeldatecFaceManager manager;
    public final PlainList faceList;
    public final int groupId;
    public final TaskContext callback;

    public FaceGroupCombineTask(BeldatecFaceManager manager, PlainList faces, int destId, TaskContext callback) {
        this.manager = manager;
        this.faceList = faces;
        this.groupId = destId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BeldatecFaceManager beldatecFaceManager = this.manager;
        PlainList faceList2 = this.faceList;
        try {
            List faceMediaKeys = BeldatecFaceManager.faceMediaKeys;
            // The finally recycles the pooled list whether or not the update throws. If it throws,
            // the exception leaves run before the callback is resolved or failed.
            beldatecFaceManager.onFacesAddedOrUpdated(faceList2, false);
        } finally {
            ObjectPools.recycleList(faceList2);
        }
        // The group is looked up after the update, so the snapshot includes the changes that call
        // made.
        FaceGroupHolder faceGroup = (FaceGroupHolder) beldatecFaceManager.faceGroups.get(this.groupId);
        if (faceGroup != null) {
            this.callback.resolve(faceGroup.snapshot());
        } else {
            String tag = LogConfig.TAG;
            String tag2 = TaskUtils.galleryTag(beldatecFaceManager.getComponentName());
            String message = StringFormatter.wrapCount("combineFaceGroupsAsync, destination face group #", " not found after combining", this.groupId);
            if (message == null) {
                message = "null";
            } else {
                message.toString();
            }
            Log.println(6, tag2, message);
            this.callback.fail(new IllegalStateException(StringFormatter.wrapCount("Destination face group #", " not found after combining.", this.groupId)));
        }
    }
}
