package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import app.task.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Logs how an edit of a media item ended (saved, failed or cancelled) once its task has finished.
 * The step tells which edit: 3 is making an edited item visible (completeEditingMediaAsyncImpl).
 */
public final class EditCompletionLogger implements Function1 {
    public final String mediaId;
    public final int step;

    public EditCompletionLogger(String mediaId, int step) {
        this.mediaId = mediaId;
        this.step = step;
    }

    @Override
    public final Object invoke(Object obj) {
        Task task = (Task) obj;
        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
        String action = this.step == 3 ? "completeEditingMediaAsyncImpl, set visible on media " : "editMediaAsync, edit media ";
        if (task.isCancelled()) {
            Log.println(5, tag, action + this.mediaId + " cancelled");
        } else if (task.isFaulted()) {
            Log.e(tag, action + this.mediaId + " failed", task.getError());
        } else {
            Log.println(3, tag, action + this.mediaId + " completed");
        }
        return Unit.INSTANCE;
    }
}
