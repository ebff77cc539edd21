/*
 * Packs one of four deferred actions and its arguments into a Runnable. Kind picks the action and
 * decides how thisObj, task and id are cast in run. Kind 0 synchronizes media ids, kind 1
 * completes a waiting media task, kind 2 reports a video duration, and any other kind reports a
 * first rendered frame. A kind paired with the wrong argument types fails with a
 * ClassCastException only when run executes.
 */
package app.media2;

import app.gallery.ui.VideoView;
import androidx.collection.MutableLongSet;
import kotlin.jvm.internal.TypeIntrinsics;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Collection;
import java.util.List;

/**
 * Runnable running one of several deferred actions selected by kind.
 */
public final class MediaTask implements Runnable {

    /**
     * Always builds kind 1, which finishes a waiting TaskContext for the given media id.
     */
    public MediaTask(MediaStoreMediaSource self, long id, TaskContext taskA) {
        this.kind = 1;
        this.thisObj = self;
        this.id = id;
        this.task = taskA;
    }

    public MediaTask(Object thisObj, Object task, long mediaId, int kind) {
        this.kind = kind;
        this.thisObj = thisObj;
        this.task = task;
        this.id = mediaId;
    }

    @Override
    public void run() {
        Object self;
        final long id = this.id;
        Object thisObj = this.thisObj;
        final int kind = this.kind;
        final Object task = this.task;
        switch (kind) {
            case 0:
                ((MediaStoreMediaSource) thisObj).synchronizeMediaIds((MutableLongSet) task, id);
                return;
            case 1:
                self = (MediaStoreMediaSource) thisObj;
                // Per id, the waiting map holds either one TaskContext or a mutable list of them.
                // The entry for id is dropped when it was exactly this task, or when removing this
                // task empties the list.
                var prevTask = ((MediaStoreMediaSource) self).waitingMediaTasksB.get(id);
                TaskContext mediaInfoSet = (TaskContext) task;
                if (prevTask != null) {
                    if (prevTask instanceof TaskContext) {
                        if (prevTask == mediaInfoSet)
                            ((MediaStoreMediaSource) self).waitingMediaTasksB.remove(id);
                    } else if (TypeIntrinsics.isMutableCollection(prevTask)
                            && TypeIntrinsics.asMutableCollection((Collection) prevTask).remove(mediaInfoSet)
                            && ((List) prevTask).isEmpty()) {
                        ((MediaStoreMediaSource) self).waitingMediaTasksB.remove(id);
                    }
                }
                // The task is succeeded even when it was no longer found in the waiting map.
                mediaInfoSet.succeed();
                return;
            case 2:
                self = (VideoView) thisObj;
                var activePlayer = (VideoPlayer) task;

                // The duration is applied only while the view still uses the same player object
                // that was captured here, so a result from a replaced player is ignored.
                if (((VideoView) self).player == activePlayer) {
                    ((VideoView) self).onVideoDurationReady(id);
                }
                return;
            default:
                self = (androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) thisObj;
                var dispatcher = (androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) self;
                // The first rendered frame of the output reaches the player's analytics and
                // listeners through the renderer's event dispatcher.
                dispatcher.renderedFirstFrame(task);
                return;
        }
    }

    public final int kind;
    public final Object thisObj;
    public final Object task;
    public final long id;
}
