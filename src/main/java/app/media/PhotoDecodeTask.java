/*
 * Runnable that performs one PhotoDrawable action, picked by kind. Kind 2 starts decoding the
 * original content. It raises the loading state, takes a CancellationSource or reuses the current
 * one, opens the media file asynchronously, and continues the decode on one of two lazily created
 * executors. DecodeCompleteCallback then handles the result and the source. The default kind
 * starts a thumbnail request at the photo's target size, schedules a deferred main-thread task,
 * and hands the result to GalleryTask. Both decode paths return early when the photo has no media
 * info.
 */
package app.media;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.GalleryTask;
import app.dispatch.GalleryActionRunnable;
import app.media2.ExtendedMediaInfo;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaKeyIds;
import app.media2.MediaSetState;
import app.media2.MediaTaskListener;
import app.media2.MediaOpenOptions;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import app.task.CancellationSource;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.task.TaskPriority;
import app.task.ThreadLocalHolder;
import app.util.AppInstanceHelper;
import app.util.BitmapUtil;
import app.util.MediaFocusChecker;
import app.util.MediaOperations;

import app.util.StringFormatter;

import app.event.AppPrefs;

import kotlin.collections.ArrayDeque;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.drawable.AnimatablePhotoDrawable;
import com.taltato.gallery.drawable.StaticPhotoDrawable;

import java.util.concurrent.ExecutorService;

// Runs one of the PhotoDrawable actions selected by kind: closing, reporting its
// state, decoding the original content or decoding the thumbnail.
public final class PhotoDecodeTask implements Runnable {
    /** Decodes animated photos ("Animatable Photo Decoder", two threads). */
    public static final app.lazy.LazyPreferences decodingExecutor =
            new app.lazy.LazyPreferences(new app.core.ResourceFactory(1));
    /** Decodes still photos at full size ("Original Bitmap Decoder", four threads). */
    public static final app.lazy.LazyPreferences bitmapDecodingExecutor =
            new app.lazy.LazyPreferences(new app.core.ResourceFactory(2));
    /**
     * Values other than 0, 1 and 2 all take the thumbnail path.
     */
    public final int kind;
    public final PhotoDrawable photo;

    public PhotoDecodeTask(PhotoDrawable photo, int kind) {
        this.kind = kind;
        this.photo = photo;
    }

    @Override
    public final void run() {
        // Fallback log text shared by all branches, used when a formatted message is null.
        String message = "null";
        switch (kind) {

            case 0: {
                final PhotoDrawable photo = this.photo;
                photo.close();
                break;
            }

            // Reports the state once rendering was reported and content is present.
            case 1: {
                final PhotoDrawable photo = this.photo;
                if (photo.renderReported && photo.mainContent != null) {
                    final Function1 listener = photo.stateListener;
                    if (listener != null) listener.invoke(photo);
                }
                break;
            }

            // Decodes the original content of the current photo.
            case 2: {
                final PhotoDrawable photo = this.photo;
                // Media info captured at the start, and compared later with photo.photo.
                final ExtendedMediaInfo snapshot = photo.photo;
                if (snapshot == null) {
                    return;
                }
                final MediaKey key = snapshot.getKey();
                String logPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.getGalleryTag("PhotoDrawable");
                String text = StringFormatter.concat("decodeOriginalContent, start decoding original content of photo ", key);
                String line;
                if (text == null || (line = text.toString()) == null) {
                    line = "null";
                }
                Log.println(Log.DEBUG, tag, line);
                // Listeners are told only when loading changes from false to true. If loading was
                // already true, the decode goes ahead without notifying and without the snapshot
                // check.
                if (!photo.loading) {
                    photo.loading = true;
                    final Function2 loadingListener = photo.loadingListener;
                    if (loadingListener != null) loadingListener.invoke(photo, Boolean.TRUE);
                    // The listener runs before this check, so any change it makes to photo.photo
                    // is seen here. Returning at this point leaves loading set to true.
                    if (!Preconditions.areEqual(photo.photo, snapshot)) {
                        // photo changed during loading
                        Log.println(Log.WARN, TaskUtils.getGalleryTag("PhotoDrawable"),
                                "decodeOriginalContent, interrupted");
                        return;
                    }
                }

                // A request still set on the photo is reused for this decode. Otherwise a pooled
                // source is taken, or a new one when the pool is empty, and stored as the current
                // request.
                CancellationSource cancellationToken = photo.originalDecodeRequest;
                if (cancellationToken == null) {
                    ArrayDeque pool = PhotoDrawable.sizedPool;
                    cancellationToken = !pool.isEmpty()
                            ? (CancellationSource) pool.removeFirst()
                            : new CancellationSource();
                    photo.originalDecodeRequest = cancellationToken;
                }

                Task result;
                // Snapshots implementing MediaTaskListener take the animatable path on
                // decodingExecutor; all others are decoded as static content on
                // bitmapDecodingExecutor.
                if (snapshot instanceof MediaTaskListener) {
                    AppPrefs prefs = GalleryApplication.prefs;
                    final MediaEvents mediaEvents = (MediaEvents) AppInstanceHelper.getInstance().getComponent(MediaEvents.class);
                    Preconditions.checkNotNull(cancellationToken, "cancellationToken");
                    String createTag = TaskUtils.getGalleryTag("AnimatablePhotoDrawable");
                    String createText = StringFormatter.concat("createAsync, start creating for photo ", snapshot.getKey());
                    if (createText != null) {
                        String createLine = createText.toString();
                        if (createLine != null) {
                            message = createLine;
                        }
                    }
                    Log.println(Log.DEBUG, createTag, message);
                    // The same cancellation source is passed to the open call and to the
                    // continuation below.
                    final Task openMedia = MediaOperations
                            .openMediaFileAsync(mediaEvents, snapshot.getKey(),
                                    MediaOpenOptions.DECODE_CONTENT, cancellationToken, 8);
                    // The failure logger gets kind 0 on the animatable path and kind 1 on the
                    // static path.
                    openMedia.addCompletionCallback(new DrawableLoadFailureLogger(snapshot, 0));
                    final ExecutorService executor = (ExecutorService) decodingExecutor.get();
                    Preconditions.checkNotNullValue(executor, "access$getDecodingExecutor(...)");
                    // The animatable action gets the source, the snapshot and the MediaEvents
                    // component; the static branch builds its action with the thumbnail drawable
                    // instead.
                    final MediaTask action = new MediaTask(cancellationToken, snapshot, mediaEvents, 0);
                    result = openMedia.continueWithExecutorAction(
                            AnimatablePhotoDrawable.class,
                            executor,
                            TaskPriority.DEFAULT,
                            cancellationToken,
                            action);
                } else {
                    final Bitmap.Config defaultConfig = StaticPhotoDrawable.DEFAULT_CONFIG;
                    AppPrefs prefs = GalleryApplication.prefs;
                    final MediaEvents mediaEvents = (MediaEvents) AppInstanceHelper.getInstance().getComponent(MediaEvents.class);
                    final ThumbnailSource2 thumbnailSource = photo.thumbnail;
                    Preconditions.checkNotNull(cancellationToken, "cancellationToken");
                    // The current thumbnail, if there is one, is converted to a drawable and given
                    // to the decode action.
                    final Drawable thumbnail = thumbnailSource != null
                            ? BitmapUtil.getDrawable(thumbnailSource, 1) : null;
                    String createTag = TaskUtils.getGalleryTag("StaticPhotoDrawable");
                    String createText = StringFormatter.concat("createAsync, start creating for photo ", snapshot.getKey());
                    if (createText != null) {
                        String createLine = createText.toString();
                        if (createLine != null) {
                            message = createLine;
                        }
                    }
                    Log.println(Log.DEBUG, createTag, message);
                    final Task openMedia = MediaOperations
                            .openMediaFileAsync(mediaEvents, snapshot.getKey(),
                                    MediaOpenOptions.DECODE_CONTENT, cancellationToken, 8);
                    openMedia.addCompletionCallback(new DrawableLoadFailureLogger(snapshot, 1));
                    final ExecutorService executor = (ExecutorService) bitmapDecodingExecutor.get();
                    Preconditions.checkNotNullValue(executor, "access$getBitmapDecodingExecutor(...)");
                    final MediaTask action = new MediaTask(cancellationToken, thumbnail, snapshot);
                    result = openMedia.continueWithExecutorAction(
                            StaticPhotoDrawable.class,
                            executor,
                            TaskPriority.DEFAULT,
                            cancellationToken,
                            action);
                }
                // The same source goes to DecodeCompleteCallback, which compares it with
                // originalDecodeRequest before pooling and clearing it.
                result.addCompletionCallback(new DecodeCompleteCallback(photo, cancellationToken, snapshot, key));
                break;
            }

            // Decodes the thumbnail of the current photo at the target size.
            default: {
                final PhotoDrawable photo = this.photo;
                final MediaInfo2 snapshot = photo.photo;
                if (snapshot == null) return;
                String logPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.getGalleryTag("PhotoDrawable");
                final MediaKey key = snapshot.getKey();
                ThumbnailSize size = photo.targetSize;
                String text = "decodeThumbnail, start decoding thumbnail of photo " + key + ", size: " + size;
                if (text != null) {
                    String line = text.toString();
                    if (line != null) {
                        message = line;
                    }
                }
                Log.println(Log.DEBUG, tag, message);
                // The deferred task is created once per photo, on the main-thread handler, and
                // kept in targetThumbnailTask. Each later thumbnail request only schedules it
                // again with 500.
                ScheduledRunnable deferredTask = photo.targetThumbnailTask;
                if (deferredTask == null) {
                    ThreadLocal threadLocal = ThreadLocalHolder.local;
                    Handler handler = Preconditions.mainHandler();
                    GalleryActionRunnable deferredAction = new GalleryActionRunnable(4, photo, snapshot);
                    deferredTask = new ScheduledRunnable(handler, deferredAction);
                    photo.targetThumbnailTask = deferredTask;
                }
                deferredTask.schedule(500L);

                final ThumbnailSize targetSize = photo.targetSize;
                ArrayDeque pool = PhotoDrawable.sizedPool;
                // Unlike the original decode, this path always takes a source (pooled or new) and
                // overwrites targetThumbnailRequest, even when one was already set.
                final CancellationSource cancellationToken = photo.targetThumbnailRequest = !pool.isEmpty()
                        ? (CancellationSource) pool.removeFirst() : new CancellationSource();

                final MediaSetState manager = (MediaSetState) photo.thumbnailManagerLazy.getValue();
                MediaSetState.Companion.getClass();
                // The completion handler receives the photo, the same source, the requested size
                // and the snapshot.
                MediaFocusChecker.getThumbnailAsync(
                        manager, snapshot, targetSize, cancellationToken,
                        MediaKeyIds.keyA, 4)
                        .addCompletionHandler(new GalleryTask(photo, cancellationToken, targetSize, snapshot, 2));
                break;
            }
        }
    }
}
