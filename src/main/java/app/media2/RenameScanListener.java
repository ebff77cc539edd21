/*
 * Handles the media scanner's callback for a renamed hidden media file. It writes the scanned
 * row's id into the shared LongRef, logs whether that id matches the media's current id, and
 * completes the task context. The context is completed on every path, including a scan that
 * returns no URI.
 */
package app.media2;

import android.content.ContentUris;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.util.StringFormatter;
import kotlin.jvm.internal.Ref.LongRef;
import app.task.TaskContext;

public final class RenameScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final LongRef mediaHolder;
    public final BaseMediaInfo media;
    public final TaskContext callback;
    public final String scannedPath;

    public RenameScanListener(LongRef intRef, BaseMediaInfo baseMediaInfo, TaskContext taskContext, String scannedPath) {
        this.mediaHolder = intRef;
        this.media = baseMediaInfo;
        this.callback = taskContext;
        this.scannedPath = scannedPath;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // A null URI means no row was produced, and mediaHolder keeps its earlier value.
        if (uri == null) {
            this.callback.complete();
            return;
        }
        // parseId reads the id from the last path segment of the content URI.
        long id = ContentUris.parseId(uri);
        LongRef intRef = this.mediaHolder;
        intRef.element = id;
        long mediaId = this.media.mediaId;
        // A matching id is logged at VERBOSE priority only when debug logging is on. A different
        // id is always logged at WARN, together with the scanned path and the new id.
        if (mediaId == id) {
            if (LogConfig.debugEnabled) {
                String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                String message = StringFormatter.surround(mediaId, "renameDeletingMediaAsyncImpl, renamed hidden media ", " has scanned");
                if (message == null || (message = message.toString()) == null) {
                    message = "null";
                }
                Log.println(2, galleryTag, message);
            }
        } else {
            String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
            long scannedId = intRef.element;
            StringBuilder builder = app.util.StringFormatter.wrapBuilder(mediaId, "renameDeletingMediaAsyncImpl, renamed hidden media ", " has scanned and changed ");
            builder.append(this.scannedPath);
            builder.append(" ");
            builder.append(scannedId);
            String message = builder.toString();
            if (message == null || (message = message.toString()) == null) {
                message = "null";
            }
            Log.println(5, galleryTag, message);
        }
        this.callback.complete();
    }
}
