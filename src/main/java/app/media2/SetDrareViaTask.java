/*
 * Callback that, given a task context, sets the hidden-file flag on one media item and notifies
 * about a target id. If the item with id key.element is in mediaInfoById, copyItem's result gets
 * the flag, is applied through applyMediaItems, and the context completes at once. Otherwise the
 * context is stored in waitingMediaTasks under that id and a forced, high-priority sync of the id
 * is requested, and the context is not completed here.
 */
package app.media2;

import android.util.Log;

import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import androidx.collection.MutableLongSet;
import app.protobuf.ObjectPools;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class SetDrareViaTask implements Function1 {
    public final MediaStoreMediaSource source;
    public final LongRef key;
    public final long targetId;
    public final String tag;
    public final boolean hidden;

    public SetDrareViaTask(MediaStoreMediaSource source, LongRef key, long targetId, String tag, boolean hidden) {
        this.source = source;
        this.key = key;
        this.targetId = targetId;
        this.tag = tag;
        this.hidden = hidden;
    }

    @Override
    public final Object invoke(Object result) {
        TaskContext taskControl = (TaskContext) result;
        Preconditions.checkNotNullParameter(taskControl, "taskControl");
        String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
        // key is a mutable LongRef, so the id read here may differ from its value at construction.
        long mediaId = key.element;
        String message = "setDrareViaAsyncImpl, wait for synchronization of " + tag + " media " + mediaId;
        if (message == null) {
            message = "null";
        }

        Log.println(Log.WARN, logTag, message);

        BaseMediaInfo item = (BaseMediaInfo) source.mediaInfoById.get(key.element);
        if (item != null) {
            item = MediaStoreMediaSource.copyItem(source, item, null, 6);
            item.setHiddenFileFound(hidden);
            PlainList mediaItems = ObjectPools.obtainListWith(item);
            try {
                source.applyMediaItems(mediaItems, true);
            } finally {
                // The pooled list is returned in finally, so it goes back even if applyMediaItems
                // throws.
                ObjectPools.recycleList(mediaItems);
            }
            taskControl.complete();
        } else {
            // The context is stored before syncMedia is called, so it is already waiting under
            // this id when the sync request goes out.
            source.waitingMediaTasks.put(key.element, taskControl);
            source.syncMedia(key.element, MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
        }

        // When the id differs from targetId, targetId is reported as changed too, through a pooled
        // set that is returned in finally.
        if (key.element != targetId) {
            MutableLongSet buffer = ObjectPools.obtainArray();

            try {
                buffer.add(targetId);
                source.notifyMediaChanged(buffer);
            } finally {
                ObjectPools.recycleArray(buffer);
            }
        }

        return Unit.INSTANCE;
    }
}
