/*
 * Completion callback for the task that decodes a PhotoDrawable's original content. On success it
 * stores the decoded drawable and gives the cancellation source back to PhotoDrawable.sizedPool
 * when that source is still the photo's current request. It also attaches the thumbnail to a
 * static result, and switches the photo to the new content only while originalPreferred is set. On
 * failure it logs, releases the request the same way, and resets the pending animation and the
 * known size. Any task that was not cancelled ends the loading state and notifies loadingListener
 * with false.
 */
package app.media;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.ExtendedMediaInfo;
import app.media2.MediaKey;
import app.media2.ThumbnailSource2;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.util.BitmapUtil;

import app.util.StringFormatter;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.taltato.gallery.drawable.AnimatablePhotoDrawable;
import com.taltato.gallery.drawable.StaticPhotoDrawable;

// Handles the end of decoding the original content of a PhotoDrawable: stores the
// result, returns the cancellation source to the pool and switches the content.
public final class DecodeCompleteCallback implements Function1 {
    /**
     * Target whose content, request and loading flags this callback updates.
     */
    public final PhotoDrawable photo;
    /**
     * Source that was used for this decode. It is compared by identity with
     * photo.originalDecodeRequest, so the completion of an older request never releases or clears
     * a newer one.
     */
    public final CancellationSource cancellationToken;
    /**
     * Media info passed to switchContent along with the decoded drawable.
     */
    public final ExtendedMediaInfo request;
    /**
     * Key used only in the log messages.
     */
    public final MediaKey photoKey;

    public DecodeCompleteCallback(PhotoDrawable photo,
                                  CancellationSource cancellationToken,
                                  ExtendedMediaInfo request,
                                  MediaKey photoKey) {
        this.photo = photo;
        this.cancellationToken = cancellationToken;
        this.request = request;
        this.photoKey = photoKey;
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        Preconditions.checkNotNull(task, "task");
        boolean succeeded = task.isSucceeded();
        // Fallback log text, used whenever a formatted message or its string form is null.
        String message = "null";
        if (succeeded) {
            // The result is stored even when originalPreferred is false, so it stays on the photo.
            photo.originalContent = (Drawable) task.getResult();
            // Return the token to the pool only if it was not cancelled.
            CancellationToken token = cancellationToken;
            // Identity check: only the completion of the still-current request releases it. If the
            // photo has already started another request, that one is left untouched.
            if (token == photo.originalDecodeRequest) {
                if (!token.cancelled) {
                    PhotoDrawable.sizedPool.addLast(cancellationToken);
                }
                // Cleared whether or not the source went back to the pool, so the next decode
                // takes a pooled or new source.
                photo.originalDecodeRequest = null;
            }
            Drawable drawable = photo.originalContent;
            StaticPhotoDrawable staticDrawable = (drawable instanceof StaticPhotoDrawable)
                    ? (StaticPhotoDrawable) drawable : null;
            if (staticDrawable != null) {
                ThumbnailSource2 thumbnail = photo.thumbnail;
                // When a thumbnail source is present it is converted with BitmapUtil.getDrawable
                // and handed to the static drawable; without a thumbnail, null is set.
                staticDrawable.setThumbnail(thumbnail != null ? BitmapUtil.getDrawable(thumbnail, 1) : null);
            }
            if (photo.originalPreferred) {
                String logPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.getGalleryTag("PhotoDrawable");
                String text = StringFormatter.concat("decodeOriginalContent, complete decoding original content of photo ", photoKey);
                if (text != null) {
                    String line = text.toString();
                    if (line != null) {
                        message = line;
                    }
                }
                Log.println(Log.DEBUG, tag, message);
                Drawable originalContentReady = photo.originalContent;
                Preconditions.checkNotNull(originalContentReady);
                // The non-null check above runs first, so a null result fails there rather than
                // inside switchContent.
                photo.switchContent(originalContentReady, request, true);
                // An animation requested before the content arrived is started now, and the flag
                // is cleared so the animation starts only once.
                if (photo.originalContent instanceof AnimatablePhotoDrawable && photo.pendingAnimationStart) {
                    photo.pendingAnimationStart = false;
                    photo.startAnimation();
                }
            } else {
                String logPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.getGalleryTag("PhotoDrawable");
                String text = StringFormatter.enclose("decodeOriginalContent, complete decoding original content of photo ", photoKey,
                        ", but using original content has been disabled");
                if (text != null) {
                    String line = text.toString();
                    if (line != null) {
                        message = line;
                    }
                }
                // Logged at warning level because the decode finished but its content is not
                // shown.
                Log.println(Log.WARN, tag, message);
            }
        } else if (task.isFaulted()) {
            String logPrefix = LogConfig.tagPrefix;
            String tag = TaskUtils.getGalleryTag("PhotoDrawable");
            String text = StringFormatter.concat("decodeOriginalContent, failed to decode original content of photo ", photoKey);
            if (text != null) {
                String line = text.toString();
                if (line != null) {
                    message = line;
                }
            }
            Log.println(Log.ERROR, tag, message);
            CancellationToken token = cancellationToken;
            // Same identity release as on the success path: pool the source unless it was
            // cancelled, then clear the request.
            if (token == photo.originalDecodeRequest) {
                if (!token.cancelled) {
                    PhotoDrawable.sizedPool.addLast(cancellationToken);
                }
                photo.originalDecodeRequest = null;
            }
            // After a failed decode nothing is left to animate, and the photo size is marked as
            // unknown.
            photo.pendingAnimationStart = false;
            photo.setPhotoSizeKnown(false);
        }
        // A cancelled task matches neither branch above, so its source is neither pooled nor
        // cleared, and the loading flag is left as it is.
        if (!task.isCancelled()) {
            if (photo.loading) {
                photo.loading = false;
                Function2 listener = photo.loadingListener;
                if (listener != null) {
                    // Passing false tells the listener that loading has ended.
                    listener.invoke(photo, Boolean.FALSE);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
