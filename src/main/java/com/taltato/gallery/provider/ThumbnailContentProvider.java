/*
 * Serves thumbnails as readable file descriptors for URIs of the form thumbnail/<SIZE>/<id> under
 * this provider's authority. openFile maps the size segment to a ThumbnailSize and starts a task
 * on the main-looper handler with the URI, the size and a cancellation source shared by all
 * requests. It waits on that task with a 5000 limit, then compresses the first bitmap of the
 * resulting ThumbnailSource2 into memory and feeds it to the caller through a reliable pipe.
 * loadThumbnail looks up the MediaStore item of the id and then schedules the thumbnail decode on
 * the task context. The query, insert, update, delete and getType overrides only check the uri and
 * return null or 0.
 */
package com.taltato.gallery.provider;

import app.collection.TaskUtils;

import app.core.GalleryTask;
import app.core.LazyComponent;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;

import app.protobuf.Preconditions;
import app.util.MediaOperations;
import app.util.StringFormatter;
import app.protobuf.TaskExtensionsKt;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import kotlin.Unit;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ThumbnailContentProvider extends ContentProvider {
    public final LazyComponent thumbnailManagerLazy = new LazyComponent(MediaSetState.class, false, null);
    public final LazyComponent mediaManagerLazy = new LazyComponent(MediaEvents.class, false, null);
    public static final int DEFAULT_FLAGS = 0;
    public final UriMatcher uriMatcher;
    /**
     * One cancellation source is shared by all requests and created lazily. A single timeout
     * cancels it, and the next request creates a fresh one.
     */
    public CancellationSource thumbnailCache;
    public Handler handler;

    public ThumbnailContentProvider() {
        // match returns -1 when no pattern fits. Each "#" accepts only a numeric segment, so
        // ".../thumbnail/SCREEN_INNER/17" gives 4, while ".../thumbnail/SCREEN_INNER/abc" or an
        // unknown size name gives -1.
        UriMatcher uriMatcher = new UriMatcher(-1);
        // Match codes are indices into ThumbnailSize.ENTRIES
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/SMALL_GRID_CELL_OUTER/#", 0);
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/GRID_CELL_OUTER/#", 1);
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/LARGE_GRID_CELL_OUTER/#", 2);
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/SMALL_SCREEN_INNER/#", 3);
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/SCREEN_INNER/#", 4);
        uriMatcher.addURI("com.taltato.gallery.provider.ThumbnailContentProvider", "thumbnail/EMBEDDED/#", 5);
        this.uriMatcher = uriMatcher;
    }

    @Override
    public final int delete(Uri uri, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override
    public final boolean onCreate() {
        Log.println(5, TaskUtils.galleryTag("ThumbnailContentProvider"), "onCreate");
        // Both openFile and the completion step in loadThumbnail use this handler.
        this.handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) {
        Preconditions.checkNotNull(uri, "uri");
        Preconditions.checkNotNull(mode, "mode");
        String logText = "null";
        String tag = TaskUtils.galleryTag("ThumbnailContentProvider");
        // The id from the last segment, for example 17, is only logged here; loadThumbnail parses
        // it again from the uri.
        long id = ContentUris.parseId(uri);
        Log.println(3, tag, "openFile, uri:" + uri + ", id: " + id);
        int match = this.uriMatcher.match(uri);
        // An unknown size path ends with a warning and a null descriptor, not an exception.
        if (match == -1) {
            String warnTag = TaskUtils.galleryTag("ThumbnailContentProvider");
            String message = StringFormatter.formatUri(uri, "openFile, thumbnail size is wrong, uri:");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    logText = messageText;
                }
            }
            Log.println(5, warnTag, logText);
            return null;
        }
        ThumbnailSize thumbnailSize = (ThumbnailSize) ThumbnailSize.ENTRIES.get(match);
        CancellationSource cancellationSource = this.thumbnailCache;
        if (cancellationSource == null) {
            cancellationSource = new CancellationSource();
            this.thumbnailCache = cancellationSource;
        }
        Handler handler = this.handler;
        if (handler == null) {
            Preconditions.fail("handler");
            throw null;
        }
        Task task = TaskUtils.callOnHandlerDefault(ThumbnailSource2.class, handler, new GalleryTask(uri, this, thumbnailSize, cancellationSource, 15));
        // A false result from waitFor is treated as a timeout. Cancelling the shared source then
        // also reaches every other request still holding it.
        if (!task.waitFor(5000L)) {
            Log.println(5, TaskUtils.galleryTag("ThumbnailContentProvider"), "openFile, timeout");
            cancellationSource.cancel();
            this.thumbnailCache = null;
            return null;
        }
        ThumbnailSource2 thumbnail = (ThumbnailSource2) task.getResult();
        // If the result is null and the task recorded an error, that error is rethrown as is,
        // checked or not. With no error, the caller just gets null.
        if (thumbnail == null) {
            Log.println(6, TaskUtils.galleryTag("ThumbnailContentProvider"), "openFile, task has no thumbnail");
            Throwable error = task.error;
            if (error != null) {
                throw rethrow(error);
            }
            return null;
        }
        // Only the bitmap at index 0 is served.
        Bitmap bitmap = thumbnail.getBitmap(0);
        if (bitmap == null) {
            Log.println(6, TaskUtils.galleryTag("ThumbnailContentProvider"), "openFile, thumbnail frame is null");
            return null;
        }
        try {
            byte[] bytes;
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                // Gainmap bitmaps are kept as JPEG so the gainmap is preserved
                if (bitmap.hasGainmap() ? !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        : !bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, stream)) {
                    Log.println(6, TaskUtils.galleryTag("ThumbnailContentProvider"), "openFile, fail to encode thumbnail");
                    // This exception is thrown inside the outer try, so the catch below logs it
                    // and wraps it again with the media key.
                    throw new RuntimeException("Fail to encode thumbnail: " + thumbnail.getMediaKey());
                }
                bytes = stream.toByteArray();
            }
            // The whole encoded image is already in memory. Writing it and then closing the write
            // end gives the reader a complete stream that ends in EOF, and the reliable pipe lets
            // it see whether the writer closed cleanly. An image that fits in the pipe's 64 KiB is
            // written at once; a larger one is written on a separate thread, as the write only
            // ends once the reader drains the pipe.
            ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createReliablePipe();
            Runnable writer = () -> {
                try (ParcelFileDescriptor.AutoCloseOutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(descriptors[1])) {
                    output.write(bytes);
                } catch (IOException e) {
                    Log.e(TaskUtils.galleryTag("ThumbnailContentProvider"), "openFile, fail to write thumbnail", e);
                }
            };
            // For example, a 40,000-byte image is written on this thread before returning, while a
            // 200,000-byte one is written on a new thread.
            if (bytes.length <= 65536) {
                writer.run();
            } else {
                new Thread(writer).start();
            }
            return descriptors[0];
        } catch (Throwable e) {
            String errorTag = TaskUtils.galleryTag("ThumbnailContentProvider");
            String message = StringFormatter.concat("openFile, unable to generate cached file for media ", thumbnail.getMediaKey());
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    logText = messageText;
                }
            }
            Log.e(errorTag, logText, e);
            throw new RuntimeException(StringFormatter.concat("Unable to generate cached file for media ", thumbnail.getMediaKey()), e);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] as, String s, String[] as1, String s1) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }

    /**
     * Body of the thumbnail task that openFile starts on the main handler: finds the media store
     * item of the URI's id, then decodes its thumbnail of the given size; the task completes with
     * that thumbnail, or fails when the item is unknown.
     */
    public final void loadThumbnail(TaskContext taskContext, Uri uri, ThumbnailSize thumbnailSize, CancellationToken cancellationToken) {
        // The uri id becomes a MediaStore key, whatever size segment the uri has: id 17 gives the
        // key ("MediaStore", "17").
        MediaKey mediaKey = new MediaKey("MediaStore", String.valueOf(ContentUris.parseId(uri)));
        Task mediaInfoTask = MediaOperations.getMediaInfo((MediaEvents) this.mediaManagerLazy.getValue(), mediaKey, cancellationToken, 0);
        Handler handler = this.handler;
        // The handler is read before the lookup completes, and the continuation is posted to it,
        // so result handling and the start of the decode run on the main looper.
        mediaInfoTask.addCompletionHandler(() -> {
            handler.post(() -> {
                // A failed lookup and a successful one with a null result both end with an
                // IllegalArgumentException on the task context.
                MediaInfo2 mediaInfo = mediaInfoTask.isSucceeded() ? (MediaInfo2) mediaInfoTask.getResult() : null;
                if (mediaInfo == null) {
                    taskContext.fail(new IllegalArgumentException("No media for " + uri));
                    return;
                }
                ThumbnailManagerImpl thumbnailManager = (ThumbnailManagerImpl) this.thumbnailManagerLazy.getValue();
                // The decode task goes to scheduleFirst together with the task context, using the
                // size and cancellation token that loadThumbnail received.
                TaskExtensionsKt.scheduleFirst(taskContext, thumbnailManager.decodeThumbnailAsync(mediaInfo, thumbnailSize, 1, cancellationToken, MediaSetState.DEFAULT_FLAGS));
            });
            return Unit.INSTANCE;
        });
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(e)"; nothing is ever
        // returned.
        throw (T) thrown;
    }
}
