/*
 * Acts as the completion callback for asynchronous drawable creation: when the Task it receives
 * has faulted, it logs an error naming the photo key, and otherwise it does nothing. Kind 0 logs
 * under the AnimatablePhotoDrawable tag and other kinds under StaticPhotoDrawable. Every path
 * returns Unit, and the argument must be a non-null Task.
 */
package app.media;

import app.protobuf.Preconditions;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import app.media2.ExtendedMediaInfo;
import app.media2.MediaInfo2;

import app.task.Task;

import app.util.StringFormatter;

import android.util.Log;

public final class DrawableLoadFailureLogger implements Function1 {
    public final int kind;
    public final ExtendedMediaInfo photo;

    public DrawableLoadFailureLogger(ExtendedMediaInfo photo, int kind) {
        this.kind = kind;
        this.photo = photo;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MediaInfo2 photo = this.photo;
        // The cast runs before the null check, so a non-Task argument fails here with a
        // ClassCastException.
        Task task = (Task) obj;
        switch (kind) {
            case 0: {
                Preconditions.checkNotNull(task, "it");
                // A task that has not faulted falls through and returns Unit without logging.
                if (task.isFaulted()) {
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("AnimatablePhotoDrawable");
                    {
                        String message = StringFormatter.concat("createAsync, unable to open file of photo ", photo.getKey());
                        {
                            String text;
                            if (message != null) {
                                text = message.toString();
                            } else {
                                text = "null";
                            }
                            if (text != null) {
                                // Priority 6 is Log.ERROR.
                                Log.println(6, galleryTag, text);
                            }
                        }
                        return unit;
                    }
                }
            }
            // Reached when the task did not fault.
            return unit;
            // Covers every kind other than 0, using the StaticPhotoDrawable tag.
            default: {
                Preconditions.checkNotNull(task, "it");
                if (task.isFaulted()) {
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("StaticPhotoDrawable");
                    {
                        String message = StringFormatter.concat("createAsync, unable to open file of photo ", photo.getKey());
                        {
                            String text;
                            if (message != null) {
                                text = message.toString();
                            } else {
                                text = "null";
                            }
                            if (text != null) {
                                Log.println(6, galleryTag, text);
                            }
                        }
                        return unit;
                    }
                }
            }
            return unit;
        }
    }
}
