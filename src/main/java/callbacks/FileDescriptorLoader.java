package callbacks;

import android.content.res.AssetFileDescriptor;
import android.os.OperationCanceledException;
import android.os.Trace;

import app.media2.MediaInfo2;
import app.media2.ThumbnailRequestKey;
import app.media2.ThumbnailSize;
import app.util.AppInstanceHelper;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.io.FileNotFoundException;

import kotlin.jvm.functions.Function0;

/**
 * Opens the file of a media whose thumbnail is about to be decoded, on the thumbnail manager's
 * handler. A request nobody waits for any more is dropped before the file is opened: a photo
 * request (built with its size class) is looked up among the pending requests, a video request
 * (built with a kind) among the video waiters.
 */
public final class FileDescriptorLoader implements Function0 {
    public final ThumbnailManagerImpl manager;
    public final MediaInfo2 media;
    public final ThumbnailRequestKey request;
    // The size class of a photo request; null for a video request.
    public final ThumbnailSize sizeClass;
    public final int kind;

    public FileDescriptorLoader(ThumbnailManagerImpl manager, MediaInfo2 media, ThumbnailRequestKey request, ThumbnailSize sizeClass) {
        this.manager = manager;
        this.media = media;
        this.request = request;
        this.sizeClass = sizeClass;
        this.kind = 0;
    }

    public FileDescriptorLoader(ThumbnailManagerImpl manager, MediaInfo2 media, ThumbnailRequestKey request, int kind) {
        this.manager = manager;
        this.media = media;
        this.request = request;
        this.sizeClass = null;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        boolean dropped = this.sizeClass != null
                ? ThumbnailManagerImpl.isNotPendingRequest(this.manager, this.request)
                : ThumbnailManagerImpl.isRequestCancelled(this.manager, this.request);
        if (dropped) {
            throw new OperationCanceledException();
        }
        Trace.beginSection("TM open media file");
        try {
            AssetFileDescriptor descriptor = AppInstanceHelper.getApplication().getContentResolver().openAssetFileDescriptor(this.media.getUri(), "r");
            if (descriptor == null) {
                throw new RuntimeException("Unable to open file of media " + this.media.getKey() + ".");
            }
            return descriptor;
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to open file of media " + this.media.getKey() + ".", e);
        } finally {
            Trace.endSection();
        }
    }
}
