/*
 * A continuation for a thumbnail request, run with a TaskContext once the source task has
 * finished. It picks one outcome in order. If cancellation was requested, the context succeeds
 * with no thumbnail. If the source produced a MultiBitmapThumbnail, an InstructionCompiler of kind
 * 1 carrying the media, bitmap and context is posted to the manager's handler. If storageCacheOnly
 * is set, the context fails; otherwise a decode from the media itself is scheduled first on the
 * context. It always returns Unit.
 */
package app.media2;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.List;

import app.collection.LogConfig;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import app.util.StringFormatter;

public final class ThumbnailTaskAction implements kotlin.jvm.functions.Function1 {
    public final boolean storageCacheOnly;
    public final MediaInfo2 mediaInfo;
    public final ThumbnailManagerImpl manager;
    public final ThumbnailSize focus;
    public final CancellationToken options;
    public final Task source;
    public final int size;
    public final long flags;

    public ThumbnailTaskAction(ThumbnailManagerImpl managerImpl, Task task, boolean storageCacheOnly, MediaInfo2 mediaInfo, ThumbnailSize size2, int num, CancellationToken token, long flags) {
        this.manager = managerImpl;
        this.source = task;
        this.storageCacheOnly = storageCacheOnly;
        this.mediaInfo = mediaInfo;
        this.focus = size2;
        this.size = num;
        this.options = token;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object taskControl) {
        TaskContext taskCtrl = (TaskContext) taskControl;
        List sharedList = ThumbnailManagerImpl.thumbManagerTdcKeys;
        app.protobuf.Preconditions.g(taskCtrl, "taskControl");
        if (TaskExtensionsKt.isCancelRequested(taskCtrl)) {
            String tag = LogConfig.TAG;
            this.manager.getComponentName();
            taskCtrl.succeed();
        } else {
            MultiBitmapThumbnail bitmap = (MultiBitmapThumbnail) this.source.getResult();
            if (bitmap != null) {
                String tag = LogConfig.TAG;
                this.manager.getComponentName();
                this.manager.handler.post(new InstructionCompiler(this.manager, this.mediaInfo, bitmap, taskCtrl, 1));
            } else if (this.storageCacheOnly) {
                String tag = LogConfig.TAG;
                this.manager.getComponentName();
                taskCtrl.fail(new RuntimeException(StringFormatter.concat("Thumbnail image of media ", this.mediaInfo.getKey(), " not found.")));
            } else {
                FlagsHolder.INSTANCE.getClass();
                // Clears the keyC and keyD bits before decoding and keeps every other bit. For
                // example, flags holding keyC plus one other bit reach the decode with only that
                // other bit.
                long flagMask = ~(MediaKeyIds.keyC | MediaKeyIds.keyD);
                Task task2 = this.manager.decodeThumbnailFromMediaAsync(this.mediaInfo, this.focus, this.size, this.options, (flagMask & this.flags));
                TaskExtensionsKt.scheduleFirst(taskCtrl, task2);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
