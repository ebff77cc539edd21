package app.media2;

import app.task.TaskContext;

import com.taltato.gallery.media.ThumbnailManagerImpl;

/**
 * Posted on the thumbnail manager's handler when the storage cache held the thumbnail (kind 1,
 * ThumbnailTaskAction): the cached thumbnail becomes the result of the waiting decode task there,
 * on the manager's thread, where the next step (ThumbnailTask kind 0) places its focus point.
 */
public final class InstructionCompiler implements Runnable {
    public final MultiBitmapThumbnail thumbnail;
    public final TaskContext taskControl;

    /** manager, mediaInfo and kind name the call site; the focus point is placed by the next step. */
    public InstructionCompiler(ThumbnailManagerImpl manager, MediaInfo2 mediaInfo, MultiBitmapThumbnail thumbnail, TaskContext taskControl, int kind) {
        this.thumbnail = thumbnail;
        this.taskControl = taskControl;
    }

    @Override
    public final void run() {
        // The waiting task completes on the manager's thread. The focus point is left to the next
        // step.
        this.taskControl.complete(this.thumbnail);
    }
}
