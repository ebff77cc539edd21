/*
 * Static helpers that cast the given MediaSetState to ThumbnailManagerImpl and forward to it:
 * cache lookups, async decodes, cache promotion and focal-point placement. Passing any other
 * MediaSetState type throws ClassCastException at the cast. The trailing int is a bit mask: a set
 * bit replaces a skipped argument with its default (0 for the long, CancellationToken.EMPTY for
 * the token). The methods below the focal-point one are plain aliases that forward unchanged.
 */
package app.util;

import android.graphics.PointF;
import android.util.Log;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.protobuf.Preconditions;
import app.media2.FaceEvents;
import app.media2.FaceManager;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSetState;
import app.media2.MultiBitmapThumbnail;
import app.media2.ThumbnailSize;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.task.CancellationToken;
import app.task.Task;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.ThumbnailManagerImpl;

public abstract class MediaFocusChecker {
    /**
     * Finds the media's MediaInfo2 through the manager's lazily created MediaManagerImpl; unknown
     * media are logged and give null, known ones are looked up at SCREEN_INNER size with the
     * caller's n.
     */
    public static MultiBitmapThumbnail getCachedThumbnail(final MediaSetState mediaSetState, final MediaKey mediaKey, final long n) {
        final ThumbnailSize screen_INNER = ThumbnailSize.SCREEN_INNER;
        final ThumbnailManagerImpl thumbnailManagerImpl = (ThumbnailManagerImpl)mediaSetState;
        Preconditions.checkNotNullParameter(mediaKey, "mediaKey");
        final MediaInfo2 mediaInfo = ((MediaManagerImpl)thumbnailManagerImpl.lazyDiskCacheInit.getValue()).getMediaInfo(mediaKey);
        if (mediaInfo == null) {
            final String component_NAME = LogConfig.TAG;
            final String tag = TaskUtils.galleryTag(thumbnailManagerImpl.getComponentName());
            final String message = StringFormatter.concat("getThumbnailFromMemoryOrNull, media ", mediaKey, " not found");
            String text;
            // Guards against a null message; the log then shows the text "null".
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            // Priority 5 is Log.WARN.
            Log.println(5, tag, text);
            return null;
        }
        return thumbnailManagerImpl.getCachedThumbnail(mediaInfo, screen_INNER, 1, n);
    }
    
    public static Task getThumbnailAsync(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final CancellationToken cancellationToken2, final long n, final int n2) {
        CancellationToken cancellationToken;
        // Bit 0x8 swaps the caller's token for CancellationToken.EMPTY and bit 0x10 sets the long
        // to 0; for example n2 = 0x18 uses both defaults, n2 = 0 passes both arguments through.
        if ((n2 & 0x8) != 0x0) {
            cancellationToken = CancellationToken.EMPTY;
        }
        else {
            cancellationToken = cancellationToken2;
        }
        long n3;
        if ((n2 & 0x10) != 0x0) {
            n3 = 0L;
        }
        else {
            n3 = n;
        }
        return ((ThumbnailManagerImpl)mediaSetState).decodeThumbnailAsync(mediaInfo2, thumbnailSize, 1, cancellationToken, n3);
    }
    
    public static MultiBitmapThumbnail getThumbnailSync(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        long n3;
        // Here bit 0x8 sets the long to 0; with n2 = 0 the caller's n is used.
        if ((n2 & 0x8) != 0x0) {
            n3 = 0L;
        }
        else {
            n3 = n;
        }
        return ((ThumbnailManagerImpl)mediaSetState).getCachedThumbnail(mediaInfo2, thumbnailSize, 1, n3);
    }
    
    /**
     * Returns the manager's promoteThumbnail answer for the item, with the same 0x8 rule for the
     * long.
     */
    public static boolean isThumbnailCached(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        long n3;
        if ((n2 & 0x8) != 0x0) {
            n3 = 0L;
        }
        else {
            n3 = n;
        }
        return ((ThumbnailManagerImpl)mediaSetState).promoteThumbnail(mediaInfo2, thumbnailSize, n3);
    }
    
    /**
     * Places the focal point only when the face manager reports its faces ready; otherwise logs a
     * warning, leaves pointF untouched and returns false. When ready it always returns true, with
     * pointF either kept or moved to the centre.
     */
    public static boolean updateFocalPoint(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final PointF pointF) {
        final ThumbnailManagerImpl thumbnailManagerImpl = (ThumbnailManagerImpl)mediaSetState;
        Preconditions.checkNotNullParameter(mediaInfo2, "mediaInfo");
        Preconditions.checkNotNullParameter(pointF, "focalPoint");
        Preconditions.checkNotNull(thumbnailManagerImpl);
        final FaceManager faceManager = (FaceManager)thumbnailManagerImpl.lazyMediaFilter.getValue();
        // Touching EVENTS loads it and throws NullPointerException if it is null.
        FaceManager.EVENTS.getClass();
        final PropertyKey areFacesReady = FaceEvents.ARE_FACES_READY;
        // The property is unboxed, so a null value would throw NullPointerException.
        if ((Boolean)((BaseComponent)faceManager).getProperty(areFacesReady)) {
            PlainList cacheCallback = thumbnailManagerImpl.cacheCallback;
            // The face list is created on first use and kept on the manager, so later calls reuse
            // one list instead of allocating.
            if (cacheCallback == null) {
                cacheCallback = new PlainList(0, 0);
                thumbnailManagerImpl.cacheCallback = cacheCallback;
            }
            // Checked in order: the faces must update for this media, at least one face must
            // exist, and the point must fall inside a face group; only then is the caller's point
            // kept.
            if (faceManager.updateFacesForMedia(mediaInfo2, cacheCallback, 0L) && !cacheCallback.isEmpty() && faceManager.isPointInFaceGroup(cacheCallback, pointF)) {
                cacheCallback.clear();
            }
            else {
                // Changes the caller's PointF in place to the image centre.
                pointF.set(0.5f, 0.5f);
            }
            return true;
        }
        final String component_NAME = LogConfig.TAG;
        Log.println(5, TaskUtils.galleryTag(thumbnailManagerImpl.getComponentName()), "calculateThumbnailFocalPoint, faces in face manager are not ready yet");
        return false;
    }
    /** Same as {@link #getThumbnailSync}: the thumbnail when it is at hand, without decoding. */
    public static MultiBitmapThumbnail peekThumbnail(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return getThumbnailSync(mediaSetState, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as {@link #getThumbnailSync}. */
    public static MultiBitmapThumbnail findThumbnail(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return getThumbnailSync(mediaSetState, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as {@link #updateFocalPoint}. */
    public static boolean findFocusPoint(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final PointF pointF) {
        return updateFocalPoint(mediaSetState, mediaInfo2, pointF);
    }

    /** Same as {@link #getThumbnailAsync}. */
    public static Task loadMedia(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final CancellationToken cancellationToken2, final long n, final int n2) {
        return getThumbnailAsync(mediaSetState, mediaInfo2, thumbnailSize, cancellationToken2, n, n2);
    }

    /** Same as {@link #getThumbnailAsync}. */
    public static Task decodeThumbnail(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final CancellationToken cancellationToken2, final long n, final int n2) {
        return getThumbnailAsync(mediaSetState, mediaInfo2, thumbnailSize, cancellationToken2, n, n2);
    }

    /** Same as {@link #getThumbnailSync}: the decoded thumbnail when it is in the cache. */
    public static MultiBitmapThumbnail getDecodedThumbnail(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return getThumbnailSync(mediaSetState, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as isThumbnailCached: the thumbnail is already decoded in the cache. */
    public static boolean isThumbnailReady(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return isThumbnailCached(mediaSetState, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as {@link #isThumbnailCached}: promotes the thumbnail in the manager's caches. */
    public static boolean promoteThumbnail(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return isThumbnailCached(mediaSetState, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as {@link #getThumbnailAsync}, under the name of its form with default arguments. */
    public static Task requestDecode$default(final MediaSetState mediaSetState, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final CancellationToken cancellationToken2, final long n, final int n2) {
        return getThumbnailAsync(mediaSetState, mediaInfo2, thumbnailSize, cancellationToken2, n, n2);
    }
}
