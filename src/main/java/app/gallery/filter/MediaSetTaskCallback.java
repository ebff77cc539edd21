package app.gallery.filter;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.task.CancellationSource;
import app.task.Task;

import com.taltato.gallery.lifecycle.MediaSetListViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Completion of getting the information of a media set that a media set list started tracking:
 * the set joins the list if it still qualifies and this is the newest request for its key.
 */
public final class MediaSetTaskCallback implements Function1 {
    public final int kind;
    public final MediaSetListViewModel viewModel;
    public final MediaSetKey key;
    public final CancellationSource cancellationSource;

    public MediaSetTaskCallback(MediaSetListViewModel viewModel, MediaSetKey key, CancellationSource cancellationSource, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.key = key;
        this.cancellationSource = cancellationSource;
    }

    @Override
    public final Object invoke(Object arg) {
        Task task = (Task) arg;
        MediaSetListViewModel viewModel = this.viewModel;
        // A newer request or a removal replaced this one.
        if (viewModel.trackingTasks.get(this.key) != this.cancellationSource) {
            return Unit.INSTANCE;
        }
        viewModel.trackingTasks.remove(this.key);
        if (viewModel.isCleared || task.isCancelled()) {
            return Unit.INSTANCE;
        }
        MediaSet mediaSet = task.isSucceeded() ? (MediaSet) task.getResult() : null;
        if (mediaSet == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(viewModel.getLogTag()), "startTracking, unable to get information of media set " + this.key);
            return Unit.INSTANCE;
        }
        if (viewModel.shouldTrack(mediaSet) && viewModel.trackedMediaSetKeys.add(this.key)) {
            viewModel.onMediaSetAdded(mediaSet);
        }
        return Unit.INSTANCE;
    }
}
