package app.core;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Trace;

import app.collection.PlainList;
import app.media.PhotoDrawable;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSize;
import app.protobuf.ObjectPools;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import androidx.collection.MutableLongSet;

import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.taltato.gallery.provider.ThumbnailContentProvider;

/**
 * One task callback for many call sites: the kind, given last to the constructor, picks what
 * runs, and the meaning of first to fourth depends on it. Used as a task body (it gets the task's
 * TaskContext), as a continuation (it gets the finished task) or as a completion handler.
 */
public final class GalleryTask implements Function0, Function1 {
    /**
     * Kind 2 works only through invoke(); kinds 12 to 16 work only through invoke(arg). Any other
     * pairing throws IllegalStateException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public GalleryTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 2:
                // The target thumbnail decode of a photo finished.
                PhotoDrawable.onTargetThumbnailDecoded((PhotoDrawable) first, (CancellationSource) second, (ThumbnailSize) third, (MediaInfo2) fourth);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No completion handler of kind " + kind + ".");
        }
    }

    @Override
    public final Object invoke(Object arg) {
        // arg is the finished task for 12 to 14, the TaskContext for 15, and unused for 16.
        switch (kind) {
            case 12:
                // A synchronize of media ids finished: the source takes its outcome.
                MediaStoreMediaSource.onMediaIdsSynchronized((Task) arg, (MediaStoreMediaSource) first, (MutableLongSet) second, (MutableLongSet) third, (String) fourth);
                return Unit.INSTANCE;
            case 13: {
                // The grouping task of new faces finished: on success the face manager takes the
                // grouped faces; the two pooled lists go back in every case.
                Task task = (Task) arg;
                PlainList addedFaceIds = (PlainList) second;
                PlainList similarFaces = (PlainList) third;
                // finally returns both lists even when the task failed or onFacesGrouped throws;
                // nothing may use them afterwards.
                try {
                    if (task.isSucceeded()) {
                        ((BeldatecFaceManager) first).onFacesGrouped((MediaInfo2) fourth, similarFaces, addedFaceIds);
                    }
                } finally {
                    ObjectPools.recycleList(addedFaceIds);
                    ObjectPools.recycleList(similarFaces);
                }
                return Unit.INSTANCE;
            }
            case 14:
                // A photo thumbnail decode ended (first is the thumbnail manager, second its
                // executor, third the request, fourth the media file): one decode fewer runs, and
                // the file is closed whatever the outcome.
                Trace.setCounter("tm.decoding.core", ((ThumbnailManagerImpl) first).requestCounter.decrementAndGet());
                closeDescriptor((AssetFileDescriptor) fourth);
                return Unit.INSTANCE;
            case 16:
                // A thumbnail request was withdrawn after its media file was opened: the file is
                // closed without decoding (first is the thumbnail manager, second the descriptor).
                closeDescriptor((AssetFileDescriptor) second);
                return Unit.INSTANCE;
            case 15:
                // The body of a thumbnail request of the content provider.
                ((ThumbnailContentProvider) second).loadThumbnail((TaskContext) arg, (Uri) first, (ThumbnailSize) third, (CancellationToken) fourth);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No task callback of kind " + kind + ".");
        }
    }

    /**
     * descriptor must not be null: only IOException is caught.
     */
    private static void closeDescriptor(AssetFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (java.io.IOException e) {
            // A descriptor that fails to close is dropped; nothing more can be done with it.
        }
    }
}
