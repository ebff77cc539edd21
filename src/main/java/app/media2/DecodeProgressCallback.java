package app.media2;

import android.os.OperationCanceledException;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;

/**
 * Header callback of a photo thumbnail decode: once the image size is known it sets the decode
 * target to the thumbnail size of the requested class, so the decoder samples the image down. A
 * request withdrawn by then stops the decode before any pixel is read.
 */
public final class DecodeProgressCallback implements Function1 {
    public final ThumbnailManagerImpl thumbnailManager;
    public final ThumbnailSize size;
    // Set to the time (elapsed realtime, ms) the header was decoded.
    public final LongRef headerTime;
    public final ThumbnailRequestKey request;
    public final MediaInfo2 mediaInfo;

    public DecodeProgressCallback(ThumbnailManagerImpl thumbnailManager, ThumbnailSize size, LongRef headerTime, ThumbnailRequestKey request, MediaInfo2 mediaInfo) {
        this.thumbnailManager = thumbnailManager;
        this.size = size;
        this.headerTime = headerTime;
        this.request = request;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        ImageDecodeSettings settings = (ImageDecodeSettings) obj;
        // The time is taken before the pending check, so it is set even when the decode is then
        // cancelled.
        this.headerTime.element = SystemClock.elapsedRealtime();
        // A request no longer pending throws here, so the decoder stops before reading pixels.
        if (ThumbnailManagerImpl.isNotPendingRequest(this.thumbnailManager, this.request)) {
            throw new OperationCanceledException();
        }
        // Both dimensions come from one computed Size, so the target keeps the proportions
        // computeThumbnailSize gives.
        Size target = this.thumbnailManager.computeThumbnailSize(settings.imageWidth, settings.imageHeight, this.size);
        settings.setTargetWidth(target.getWidth());
        settings.setTargetHeight(target.getHeight());
        // The log string is built only when debug logging is on.
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(this.thumbnailManager.getLogTag()), "decodePhotoThumbnailCore, decode " + this.size + " thumbnail of photo " + this.mediaInfo.getKey() + " from " + settings.imageWidth + "x" + settings.imageHeight + " to " + target.getWidth() + "x" + target.getHeight());
        }
        return Unit.INSTANCE;
    }
}
