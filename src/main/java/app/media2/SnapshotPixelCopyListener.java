/*
 * Receives the result of a PixelCopy request made for a video snapshot and settles the waiting
 * TaskContext with one outcome: cancel, complete with the bitmap, or fail. Cancellation is checked
 * before the copy result, so a cancelled task ends as cancelled even when the copy succeeded. The
 * owning VideoOutputView is told the snapshot has finished on every path.
 */
package app.media2;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.PixelCopy;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.protobuf.TaskExtensionsKt;
import app.task.TaskContext;

public final class SnapshotPixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public final TaskContext callback;
    public final VideoOutputView owner;

    public SnapshotPixelCopyListener(TaskContext taskContext, Bitmap bitmap, VideoOutputView videoOutputView) {
        this.callback = taskContext;
        this.bitmap = bitmap;
        this.owner = videoOutputView;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int i) {
        try {
            // A cancel request wins over any copy result; the warning logs the bitmap's size.
            if (TaskExtensionsKt.isCancelRequested(this.callback)) {
                String tag = LogConfig.TAG;
                String message = "takeSnapshotAsync, copying pixels has been cancelled, size: " + this.bitmap.getWidth() + "x" + this.bitmap.getHeight();
                if (message == null) {
                    message = "null";
                }
                Log.println(5, TaskUtils.galleryTag("VideoOutputView"), message.toString());
                this.callback.cancel();
            } else if (i == 0) {
                String tag2 = LogConfig.TAG;
                // The success message is built only when debug logging is on.
                if (LogConfig.debugEnabled) {
                    String message2 = "takeSnapshotAsync, complete copying pixels, size: " + this.bitmap.getWidth() + "x" + this.bitmap.getHeight();
                    if (message2 == null) {
                        message2 = "null";
                    }
                    Log.println(2, TaskUtils.galleryTag("VideoOutputView"), message2.toString());
                }
                // The same bitmap given to the constructor is handed over as the result.
                this.callback.complete(this.bitmap);
            } else {
                // Any result other than PixelCopy.SUCCESS, which is 0, lands here, and the code is
                // included in the error log.
                String tag3 = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("VideoOutputView");
                String message3 = "takeSnapshotAsync, failed to copy pixels, size: " + this.bitmap.getWidth() + "x" + this.bitmap.getHeight() + ", result: " + i;
                if (message3 == null) {
                    message3 = "null";
                }
                Log.println(6, galleryTag, message3.toString());
                this.callback.fail(new RuntimeException("Failed to get result."));
            }
        } finally {
            // Runs even if cancel, complete or fail throws, so the owner is notified on every
            // path.
            VideoOutputView.onSnapshotFinished(this.owner);
        }
    }
}
