package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.listeners.FailureListener;

/**
 * Logs a failed module-availability check of the segmentation processor: kind 13 is the check
 * made when the processor starts, kind 14 the one made again later.
 */
public final class TaskFailureListener implements FailureListener {
    public final int kind;

    public TaskFailureListener(int kind) {
        this.kind = kind;
    }

    @Override // app.listeners.FailureListener
    public final void onFailure(Exception e) {
        String tag = LogConfig.TAG;
        // Any kind other than 13 is logged as checkModule, not only 14.
        String step = this.kind == 13 ? "initialize" : "checkModule";
        // The exception only goes to the log; nothing is retried here.
        Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), step + ", failed to check module availability", e);
    }
}
