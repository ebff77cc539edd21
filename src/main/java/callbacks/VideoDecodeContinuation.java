package callbacks;

import android.content.res.AssetFileDescriptor;
import android.os.Trace;

import app.media2.ExtendedMediaInfo2;
import app.media2.ThumbnailRequestKey;
import app.media2.VideoWorkTask;
import app.task.Task;
import app.task.TaskPriority;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Continuation of the task that opened a video file for its thumbnail, run on the video decode
 * executor: the frames are decoded and handed to every task waiting on the request (the video
 * decode, VideoWorkTask), unless nobody waits any more. One decode fewer runs afterwards and the
 * file is closed whatever the outcome.
 */
public final class VideoDecodeContinuation implements Function0 {
    public final Task openTask;
    public final ThumbnailManagerImpl manager;
    public final TaskPriority priority;
    public final ThumbnailRequestKey request;
    public final ExtendedMediaInfo2 video;
    // How many frames to decode (1: a single frame at the start).
    public final int frameCount;

    public VideoDecodeContinuation(Task openTask, ThumbnailManagerImpl manager, TaskPriority priority, ThumbnailRequestKey request, ExtendedMediaInfo2 video, int frameCount) {
        this.openTask = openTask;
        this.manager = manager;
        this.priority = priority;
        this.request = request;
        this.video = video;
        this.frameCount = frameCount;
    }

    @Override
    public final Object invoke() {
        AssetFileDescriptor descriptor = (AssetFileDescriptor) this.openTask.getResult();
        try {
            if (!ThumbnailManagerImpl.isRequestCancelled(this.manager, this.request)) {
                new VideoWorkTask(this.frameCount, 1, this.manager, this.video, this.request, descriptor).invoke();
            }
        } finally {
            Trace.setCounter("tm.decoding.core", this.manager.requestCounter.decrementAndGet());
            try {
                descriptor.close();
            } catch (IOException e) {
                // A descriptor that fails to close is dropped; nothing more can be done with it.
            }
        }
        return Unit.INSTANCE;
    }
}
