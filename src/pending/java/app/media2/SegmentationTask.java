/*
 * Adapts one object to two callback roles by casting its three untyped fields differently in each
 * method. As a failure listener it marks a shared flag, then either fails the task context or, if
 * the token is cancelled, just logs a warning. As a track-entry factory it turns each track of a
 * group into an entry that carries the selector parameters and two strings.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.listeners.FailureListener;
import app.errors.ProcessingException;
import app.selection.SelectorParameters;
import app.selection.TrackEntry;
import app.selection.TrackEntryFactory;
import app.sequence.ImmutableSequence;
import app.sequence.SequenceBuilder;
import app.sequence.SequenceFactory;
import app.task.CancellationToken;
import app.task.TaskContext;
import app.tracks.TrackSet;

/**
 * Shared by two roles; source, modelName and options are cast to different types depending on
 * which interface method is called.
 */
public final class SegmentationTask implements FailureListener, TrackEntryFactory {
    public final Object source;
    public final Object modelName;
    public final Object options;

/**
 * No type checks happen here; a wrong argument type only surfaces as a ClassCastException when the
 * matching interface method casts the fields.
 */
public SegmentationTask(Object source, Object modelName, Object options) {
        this.source = source;
        this.modelName = modelName;
        this.options = options;
    }

@Override
    public void onFailure(Exception e) {
        BooleanRef failed = (BooleanRef) this.source;
        CancellationToken token = (CancellationToken) this.modelName;
        TaskContext taskContext = (TaskContext) this.options;
        // The flag is set even when cancelled, so callers can tell a failure happened.
        failed.element = true;

        // Once cancelled, the context is left unfailed and only a warning is logged.
        if (!token.cancelled) {
            Log.e(TaskUtils.tag("MLKitImageSegmentationProcessor"), "processImageAsync, failed to process image", e);

            boolean isProcessingError = e instanceof ProcessingException;

            // Error code 14 is reported as NEED_RESOURCES instead of the original exception.
            if (isProcessingError && ((ProcessingException) e).errorCode == 14) {
                taskContext.fail(new RuntimeException("NEED_RESOURCES"));
            } else {
                taskContext.fail(e);
            }
        } else {
            // Priority 5 is Log.WARN.
            Log.println(5, TaskUtils.tag("MLKitImageSegmentationProcessor"), "processImageAsync, processing is cancelled when failed");
        }
    }

@Override
    public ImmutableSequence buildItems(int rendererIndex, TrackSet group, int[] formatSupport) {
        SequenceBuilder builder = SequenceFactory.builder();
        // formatSupport must hold at least group.length values; for example, a group of 3 yields 3
        // entries with track indices 0, 1 and 2.
        for (int i = 0; i < group.length; i++) {
            int j = formatSupport[i];
            builder.add(new TrackEntry(rendererIndex, group, i, (SelectorParameters) this.source, j, (String) this.modelName, (String) this.options));
        }
        return builder.build();
    }

}
