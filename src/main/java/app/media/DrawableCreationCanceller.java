/*
 * Handles cancellation of asynchronous drawable creation: it logs a warning naming the photo key,
 * then closes the asset file descriptor that the creation had opened. Kind 0 logs under the
 * AnimatablePhotoDrawable tag and any other kind under the StaticPhotoDrawable tag; the two
 * branches are otherwise the same. It returns Unit on every path, including when close throws.
 */
package app.media;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import app.media2.ExtendedMediaInfo;
import app.media2.MediaInfo2;

import app.util.StringFormatter;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.drawable.AnimatablePhotoDrawable;
import com.taltato.gallery.drawable.StaticPhotoDrawable;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.util.Log;

public final class DrawableCreationCanceller implements Function0 {
    /**
     * 0 selects the animatable log tag; any other value selects the static one.
     */
    public final int kind;
    public final ExtendedMediaInfo photo;
    /**
     * Closed by invoke once creation has been cancelled.
     */
    public final AssetFileDescriptor fileDescriptor;

    public DrawableCreationCanceller(ExtendedMediaInfo photo, AssetFileDescriptor fileDescriptor, int kind) {
        this.kind = kind;
        this.photo = photo;
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MediaInfo2 photo = this.photo;
        AssetFileDescriptor fileDescriptor = this.fileDescriptor;
        switch (kind) {
            case 0: {
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("AnimatablePhotoDrawable");
                {
                    String message = StringFormatter.concat("createAsync, creating drawable of photo ", photo.getKey(), " has been cancelled, close media file");
                    {
                        // A null message becomes the string "null", so the later text != null test
                        // always passes.
                        String text;
                        if (message != null) {
                            text = message.toString();
                        } else {
                            text = "null";
                        }
                        if (text != null) {
                            // Priority 5 is Log.WARN.
                            Log.println(5, galleryTag, text);
                        }
                    }
                    int i = AnimatablePhotoDrawable.ZERO_INT;
                    try {
                        // Any Throwable from close is swallowed, so the callback always returns
                        // Unit normally.
                        fileDescriptor.close();
                        return unit;
                    } catch (Throwable th) {
                        return unit;
                    }
                }
            }
            // Same steps as kind 0, logged under the StaticPhotoDrawable tag.
            default: {
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("StaticPhotoDrawable");
                {
                    String message = StringFormatter.concat("createAsync, creating drawable of photo ", photo.getKey(), " has been cancelled, close media file");
                    {
                        String text;
                        if (message != null) {
                            text = message.toString();
                        } else {
                            text = "null";
                        }
                        if (text != null) {
                            Log.println(5, galleryTag, text);
                        }
                    }
                    Bitmap.Config config = StaticPhotoDrawable.DEFAULT_CONFIG;
                    try {
                        fileDescriptor.close();
                        return unit;
                    } catch (Throwable th) {
                        return unit;
                    }
                }
            }
        }
    }
}
