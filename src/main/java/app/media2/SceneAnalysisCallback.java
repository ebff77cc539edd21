/*
 * Holds three untyped slots and a frame index, used in one of two ways depending on which
 * constructor built it. Built from an event dispatcher, load info and load data, apply forwards
 * onLoadStarted to a Media3 MediaSourceEventListener. Built from an analyzer, a task context and
 * media info, onFailure logs the frame that failed and fails the context with the same exception.
 * Calling the method meant for the other form throws ClassCastException on the casts.
 */
package app.media2;

import android.util.Log;

import app.listeners.FailureListener;
import app.collection.TaskUtils;
import app.listeners.ListenerAction;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher;
import app.task.TaskContext;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

public final class SceneAnalysisCallback implements ListenerAction, FailureListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int frameIndex;

    public SceneAnalysisCallback(MLKitMediaContentSceneAnalyzer analyzer, TaskContext taskControl, int frameIndex, MediaInfo2 mediaInfo) {
        this.first = analyzer;
        this.second = taskControl;
        this.frameIndex = frameIndex;
        this.third = mediaInfo;
    }

    public SceneAnalysisCallback(EventDispatcher analysisResult, LoadEventInfo frameBitmap, MediaLoadData option, int frameIndex) {
        this.first = analysisResult;
        this.second = frameBitmap;
        this.third = option;
        this.frameIndex = frameIndex;
    }

    @Override
    public void apply(Object listener) {
        MediaSourceEventListener observer = (MediaSourceEventListener) listener;
        EventDispatcher entry = (EventDispatcher) this.first;
        // The window index and mediaPeriodId both come from the dispatcher held in the first slot.
        int index = entry.windowIndex;
        LoadEventInfo source = (LoadEventInfo) this.second;
        MediaLoadData options = (MediaLoadData) this.third;
        int frameIndex = this.frameIndex;
        // Media3's listener takes no retry count, so frameIndex is not passed on.
        observer.onLoadStarted(index, entry.mediaPeriodId, source, options);
    }

    @Override
    public void onFailure(Exception exception) {
        String tag = TaskUtils.galleryTag(((MLKitMediaContentSceneAnalyzer) this.first).getLogTag());
        MediaKey key = ((MediaInfo2) this.third).getKey();
        // For frame 3 the text reads "failed to process frame [3] of media", followed by the key's
        // string form.
        String message = "analyzeFrameAsync, failed to process frame [" + this.frameIndex + "] of media " + key;
        if (message == null) {
            message = "null";
        }

        Log.e(tag, message, exception);
        ((TaskContext) this.second).fail(exception);
    }
}
