/*
 * Handles two kinds of media events for a BeldatecFaceManager, chosen by kind. Kind 0 queues the
 * event's keys as pending face media. Any other kind copies faces from each source media to its
 * replacement. Both branches read the media manager from the face manager's mediaManagerHolder,
 * not from the first invoke argument, and both return Unit. For the copy, faces are collected into
 * a pooled list on the calling thread, then handed to a MediaTask run on the manager's executor
 * and to a TaskContinuation for the destination.
 */
package app.media2;


import app.media2.MediaEvents;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.gallery.filter.TaskContinuation;
import app.media.MediaTask;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.Task;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.BeldatecFaceManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.property.PropertyKey;

public final class FaceEventHandler implements kotlin.jvm.functions.Function2 {
    /**
     * Selects the branch in invoke: 0 for a PooledMediaSet event, any other value for a
     * MediaKeyReplacement event.
     */
    public final int kind;
    public final BeldatecFaceManager manager;

    public FaceEventHandler(BeldatecFaceManager beldatecFaceManager, int kind) {
        this.kind = kind;
        this.manager = beldatecFaceManager;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        BeldatecFaceManager beldatecFaceManager = this.manager;
        int kind = this.kind;
        MediaEvents mediaManager = (MediaEvents) obj;
        switch (kind) {
            case 0:
                PooledMediaSet faceDetectionEvent = (PooledMediaSet) obj2;
                List list = BeldatecFaceManager.faceMediaKeys;
                app.protobuf.Preconditions.g(mediaManager, "<unused var>");
                app.protobuf.Preconditions.g(faceDetectionEvent, "e");
                MediaEvents currentManager = (MediaEvents) beldatecFaceManager.mediaManagerHolder.getValue();
                MediaEvents.Companion.getClass();
                PropertyKey flowKey = MediaSourceConstants.isFirstSynchronizationCompleted;
                if (((Boolean) ((BaseComponent) currentManager).getProperty(flowKey)).booleanValue()) {
                    // Added media are collected only once the first synchronization is complete;
                    // events arriving before are not kept.
                    beldatecFaceManager.pendingFaceMedia.addAll(faceDetectionEvent.keys);
                }
                return unit;
            default:
                MediaKeyReplacement faceMatchEvent = (MediaKeyReplacement) obj2;
                List list2 = BeldatecFaceManager.faceMediaKeys;
                app.protobuf.Preconditions.g(mediaManager, "<unused var>");
                app.protobuf.Preconditions.g(faceMatchEvent, "e");
                MediaEvents currentManager2 = (MediaEvents) beldatecFaceManager.mediaManagerHolder.getValue();
                // keys and replacements are read as parallel lists, so the replacement for keys[i]
                // is replacements[i]. replacements must therefore hold at least as many entries as
                // keys.
                PlainList sourceKeyList = faceMatchEvent.keys;
                int sourceCount = sourceKeyList.size();
                for (int index = 0; index < sourceCount; index++) {
                    Object sourceKey = sourceKeyList.get(index);
                    BaseMediaInfo srcMedia = (BaseMediaInfo) ((MediaManagerImpl) currentManager2).getMediaInfo((MediaKey) sourceKey);
                    // A pair whose media info is missing on either side is skipped without
                    // logging, and the loop moves on to the next index.
                    if (srcMedia != null) {
                        BaseMediaInfo destMedia = (BaseMediaInfo) ((MediaManagerImpl) currentManager2).getMediaInfo((MediaKey) faceMatchEvent.replacements.get(index));
                        if (destMedia != null) {
                            // When this check holds for the two keys, the pair is only logged at
                            // warning priority (5) with "same media", and no faces are collected
                            // or copied.
                            if (app.protobuf.Preconditions.a(srcMedia.getKey(), destMedia.getKey())) {
                                String tag = LogConfig.TAG;
                                String tag2 = TaskUtils.galleryTag(beldatecFaceManager.getComponentName());
                                Log.println(5, tag2, "copyFacesAsync, same media");
                                OwnerTrackingLock sharedLock = Task.sharedLock;
                            } else {
                                // When work is submitted, the pooled list is handed to both the
                                // MediaTask and the TaskContinuation. This code recycles it only
                                // on the path where nothing is submitted.
                                PlainList facePointerList = ObjectPools.obtainList();
                                // Work is submitted only when collectFaces returns true and has
                                // left at least one entry in the list.
                                if (beldatecFaceManager.collectFaces(srcMedia, facePointerList, 0L) && !facePointerList.isEmpty()) {
                                    OwnerTrackingLock useTrackingLock = Task.sharedLock;
                                    ExecutorService taskService = beldatecFaceManager.getExecutor();
                                    app.protobuf.Preconditions.f(taskService, "<get-executor>(...)");
                                    TaskUtils.callWithServiceDefault(PlainList.class, taskService, new MediaTask(facePointerList, beldatecFaceManager, srcMedia, destMedia))
                                            .addContinuation(new TaskContinuation(facePointerList, beldatecFaceManager, destMedia, 19));
                                } else {
                                    String tag = LogConfig.TAG;
                                    beldatecFaceManager.getComponentName();
                                    ObjectPools.recycleList(facePointerList);
                                    OwnerTrackingLock sharedLock = Task.sharedLock;
                                }
                            }
                        }
                    }
                }
                return unit;
        }
    }
}
