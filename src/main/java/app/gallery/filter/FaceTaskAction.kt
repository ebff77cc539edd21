/*
 * Runs one of three callbacks, chosen by _class. Kind 0 finishes removing media from a face group:
 * it clears the pending set and resets the view model's progress state. Kind 1 regroups the
 * manager's temporary faces synchronously, writes the new group ids back and saves each face. It
 * then posts the collected face infos and the task context to the manager's handler. Kind 2, built
 * by the secondary constructor, stores a thumbnail in a holder slot and reports whether the holder
 * still shows the expected scene group.
 */
package app.gallery.filter

import android.os.Trace
import android.util.Log
import app.collection.TaskUtils
import app.core.ManagerRunnable as TaskRunner
import app.gallery.ui.DrawableHolder
import app.media2.ColorPlaceholder
import app.media2.FaceHolder
import app.media2.SceneGroupKey
import app.media2.ThumbnailSource2
import app.protobuf.ObjectPools
import app.task.CancellationToken
import app.task.Task
import app.task.TaskContext
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.media.BeldatecFaceManager
import com.beldatec.faceapi.model.IFaceFeatureInfo
import java.util.HashSet

// Function object that runs one of several callbacks, selected by the kind id (_class).
class FaceTaskAction(val index: Int, val _class: Int, val handler: Any?, val group: Any?) :
    (Any?) -> Any {
    /**
     * Builds kind 2: handler is the holder, index is the slot to fill, and group is the key the
     * holder must still match.
     */
    constructor(handler: DrawableHolder, index: Int, group: SceneGroupKey) : this(
        index,
        2,
        handler,
        group
    )

    /**
     * Kinds 0 and 1 return Unit, but kind 2 returns a Boolean, so callers that need the match
     * result must cast it.
     */
    override fun invoke(arg: Any?): Any {
        when (_class) {
            0 -> {
                val task = arg as Task<*>
                val sessionHolder = MediaViewModel.sessionHolder
                val viewModel = handler as MediaViewModel
                Log.println(
                    Log.WARN,
                    TaskUtils.galleryTag(viewModel.logTag),
                    "removeMediaFromFaceGroupInternal, complete removing media from face group $index"
                )
                // Emptying the set and nulling the token leaves no removal pending, so the next
                // removal starts from a clean state.
                val list = group as HashSet<*>
                list.clear()
                viewModel.faceGroupToken = null
                // The four flags and counters go back to idle: not removing, not cancelling, and
                // both counts at 0.
                viewModel.setProperty(MediaViewModel.isRemovingMediaFromFaceGroupProperty, false)
                viewModel.setProperty(
                    MediaViewModel.isCancellingMediaRemovingFromFaceGroupProperty,
                    false
                )
                viewModel.setProperty(MediaViewModel.removedMediaFromFaceGroupCountProperty, 0)
                viewModel.setProperty(MediaViewModel.totalRemovingMediaFromFaceGroupCountProperty, 0)
            }
            1 -> {
                val cancellationToken = handler as CancellationToken
                val manager = group as BeldatecFaceManager
                // For this kind index carries the group count, which is used only in the log line
                // below.
                val groupCount = index
                val taskContext = arg as TaskContext
                val faceMediaKeys = BeldatecFaceManager.faceMediaKeys
                // A cancelled reset succeeds the task context rather than failing it, and skips
                // both the grouping and the handler post.
                if (cancellationToken.cancelled) {
                    Log.println(
                        Log.WARN,
                        TaskUtils.galleryTag(manager.componentName),
                        "resetFaceGroupsAsync, operation has been cancelled"
                    )
                    taskContext.succeed()
                } else {
                    // A missing clustering engine throws here, before any face state is touched.
                    val faceCluster = manager.faceCluster
                        ?: throw RuntimeException("Unable to initialize face grouping engine.")

                    Log.println(
                        Log.WARN,
                        TaskUtils.galleryTag(manager.componentName),
                        "resetFaceGroupsAsync, start resetting " + manager.tempFaces.size + " face(s), " + groupCount + " group(s)"
                    )
                    val size = manager.tempFaces.size
                    var groupIds = manager.groupIds
                    // faceClusterEx reads and writes the id array by position, so it must hold one
                    // slot per face. On a mismatch, a new zero-filled array replaces it on the
                    // manager.
                    if (groupIds.size != size) {
                        Log.println(
                            Log.WARN,
                            TaskUtils.galleryTag(manager.componentName),
                            "resetFaceGroupsAsync, count is different between face holder: " + size + ", id array: " + manager.groupIds.size
                        )
                        groupIds = IntArray(size)
                        manager.groupIds = groupIds
                    }
                    val faceInfos = ObjectPools.obtainList()
                    var position = 0
                    val iterator = manager.tempFaces.iterator()
                    while (iterator.hasNext()) {
                        val faceHolder = iterator.next() as FaceHolder
                        var groupId = faceHolder.baseGroupId
                        // Base ids below 3 are reset to 0 before clustering, and the rest seed the
                        // run: base 2 becomes 0, base 5 stays 5.
                        if (groupId < 3) {
                            groupId = 0
                        }
                        faceHolder.groupId = groupId
                        groupIds[position++] = groupId
                    }
                    Trace.beginSection("FM group faces [" + manager.tempFaces.size + "]")
                    try {
                        // The quality threshold is loaded from the manager's scratch floats before
                        // each clustering call.
                        faceCluster.loadQualityThreshold(manager.scratchFloats)
                        val result = faceCluster.faceClusterEx(
                            manager.tempFaces as MutableList<IFaceFeatureInfo>,
                            groupIds
                        )
                        // A non-zero result fails the task context and returns early. The outer
                        // finally still closes its trace section, and no face is saved or posted.
                        if (result != 0) {
                            Log.println(
                                Log.ERROR,
                                TaskUtils.galleryTag(manager.componentName),
                                "resetFaceGroupsAsync, failed to group " + manager.tempFaces.size + " face(s), result: " + result
                            )
                            taskContext.fail(RuntimeException("Failed to group " + manager.tempFaces.size + " face(s)."))
                            return Unit
                        } else {
                            Trace.beginSection("FM check result")
                            try {
                                var resultIndex = 0
                                // This loop walks tempFaces in the same order as the seeding loop,
                                // so groupIds[i] belongs to the i-th face; the list must not
                                // change between the two loops.
                                for (element in manager.tempFaces) {
                                    val faceHolder = element as FaceHolder
                                    faceHolder.groupId = groupIds[resultIndex++]
                                    faceInfos.add(faceHolder.toFaceInfo())
                                    // A failed save is only logged: the face's info is already in
                                    // the list, and the loop moves on to the next face.
                                    if (!manager.saveFace(faceHolder)) {
                                        Log.println(
                                            Log.ERROR,
                                            TaskUtils.galleryTag(manager.componentName),
                                            "resetFaceGroupsAsync, unable to save face #" + faceHolder.id
                                        )
                                    }
                                }
                            } finally {
                                Trace.endSection()
                            }
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The face infos and the task context are handed to the manager's handler as a
                    // TaskRunner of kind 6.
                    manager.handler.post(
                        TaskRunner(
                            manager,
                            faceInfos,
                            taskContext,
                            6
                        )
                    )
                }
            }
            else -> {
                val t = arg as ThumbnailSource2
                // True only when the incoming source is a ColorPlaceholder.
                val colorPlaceholder =
                    (t as? ColorPlaceholder) != null
                val drawableHolder = handler as DrawableHolder;
                // A real thumbnail always replaces the slot's thumbnail. A color placeholder fills
                // only an empty slot and never overwrites an existing thumbnail.
                if (!colorPlaceholder || (drawableHolder.slots[index].thumbnail == null)) {
                    drawableHolder.slots[index].thumbnail = t
                }
                // Tells the caller whether the holder's element is still the scene group key this
                // callback was built for.
                return drawableHolder.element == group as SceneGroupKey
            }
        }
        return Unit
    }
}
