/*
 * Broadcast receiver base that starts background media analysis when it gets the single action
 * string its subclass passes to the constructor. onReceive compares the intent's action with that
 * string. On a match, it either triggers analysis at once through the analysis manager component
 * or, when the application's test() check is false, posts an ApplicationJob to the application's
 * handler so the trigger runs from there. Any other action is only logged as an error.
 */
package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.ApplicationJob;
import app.protobuf.Preconditions;
import app.util.AppInstanceHelper;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;

public abstract class BackgroundAnalysisReceiver extends BroadcastReceiver {
    private final String action;
    /**
     * Simple class name of the concrete subclass, computed once in the constructor and used for
     * every log tag.
     */
    private final String TAG;

    public BackgroundAnalysisReceiver(String action) {
        this.action = action;
        this.TAG = getClass().getSimpleName();
    }

    public final String getTAG() {
        return TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Preconditions.equals(intent != null ? intent.getAction() : null, action)) {
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag(TAG), "onReceive");
            }
            GalleryApplication app = AppInstanceHelper.getApplication();
            if (app.test()) {
                Log.w(TaskUtils.galleryTag(TAG), "onReceive, trigger background media analysis");
                ((MediaAnalysisManagerImpl) app.getComponent(AnalysisStateHolder.class)).triggerBackgroundAnalysis();
            } else {
                Log.w(TaskUtils.galleryTag(TAG), "onReceive, switch to main thread to trigger background media analysis");
                app.handler.post(new ApplicationJob(app, 1));
            }
        } else {
            Log.e(TaskUtils.galleryTag(TAG), "onReceive, unknown action: " + (intent != null ? intent.getAction() : null));
        }

    }
}
