package app.media2;

import android.util.Log;

import app.listeners.FailureListener;
import app.collection.TaskUtils;
import app.listeners.ListenerAction;
import app.observers.ObservedSource;
import app.observers.ObserverOptions;
import app.observers.ValueObserver;
import app.state.IndexedValue;
import app.task.TaskContext;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

/**
 * Shared callback with two uses: the second constructor's fields serve apply, and the first
 * constructor's fields serve onFailure.
 */
public final class SceneAnalysisCallback implements ListenerAction, FailureListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int frameIndex;

    /**
     * Fields for onFailure: first is the analyzer, second is the task context, and third is the
     * media info.
     */
    public SceneAnalysisCallback(MLKitMediaContentSceneAnalyzer analyzer, TaskContext taskControl, int frameIndex, MediaInfo2 mediaInfo) {
        this.first = analyzer;
        this.second = taskControl;
        this.frameIndex = frameIndex;
        this.third = mediaInfo;
    }

    /**
     * Fields for apply: first is the indexed value, second is the source, and third is the
     * options.
     */
    public SceneAnalysisCallback(IndexedValue analysisResult, ObservedSource frameBitmap, ObserverOptions option, int frameIndex) {
        this.first = analysisResult;
        this.second = frameBitmap;
        this.third = option;
        this.frameIndex = frameIndex;
    }

    @Override
    public void apply(Object listener) {
        ValueObserver observer = (ValueObserver) listener;
        // These casts hold only for an instance built with the second constructor.
        IndexedValue entry = (IndexedValue) this.first;
        int index = entry.index;
        ObservedSource source = (ObservedSource) this.second;
        ObserverOptions options = (ObserverOptions) this.third;
        int frameIndex = this.frameIndex;
        observer.onValueChanged(index, entry.value, source, options, frameIndex);
    }

    @Override
    public void onFailure(Exception exception) {
        // These casts hold only for an instance built with the first constructor.
        String tag = TaskUtils.galleryTag(((MLKitMediaContentSceneAnalyzer) this.first).getLogTag());
        MediaKey key = ((MediaInfo2) this.third).getKey();
        String message = "analyzeFrameAsync, failed to process frame [" + this.frameIndex + "] of media " + key;
        if (message == null) {
            message = "null";
        }

        // The failure is logged, then passed to the task context so that waiting callers see the
        // exception.
        Log.e(tag, message, exception);
        ((TaskContext) this.second).fail(exception);
    }
}
