package app.media2;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.listeners.FailureListener;
import kotlin.jvm.functions.Function1;

/**
 * Listener of a Play-services task of the segmentation processor. Kinds 5, 6 and 8 hand the
 * task's result to a callback (module availability, module install); kind 7 reports a failed
 * module install to the processor, which may then try again.
 */
public final class TaskListener implements OnSuccessListener, FailureListener {
    public final int kind;
    public final Object target;

    public TaskListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * target is cast to Function1 whatever the kind, so the success path needs a callback as
     * target.
     */
    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        ((Function1) this.target).invoke(result);
    }

    @Override // app.listeners.FailureListener
    public final void onFailure(Exception e) {
        // Only kind 7 has the processor as target; every other kind just logs.
        if (this.kind == 7) {
            SegmentationProcessor processor = (SegmentationProcessor) this.target;
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "installModule, failed to install module", e);
            // Cleared so the processor no longer sees an install as running and can start another.
            processor.installing = false;
        } else {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "task failed", e);
        }
    }
}
