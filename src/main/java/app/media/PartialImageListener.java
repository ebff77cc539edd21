/*
 * Handles ImageDecoder partial-image errors by logging the DecodeException as a warning and
 * returning true. True tells the decoder to return the partially decoded image instead of
 * throwing. Kind 0 logs under the AnimatablePhotoDrawable tag and any other kind under
 * StillImageDecoder.
 */
package app.media;

import app.protobuf.Preconditions;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import android.graphics.ImageDecoder;
import android.util.Log;

public final class PartialImageListener implements ImageDecoder.OnPartialImageListener {
    public final int kind;

    public PartialImageListener(int i) {
        this.kind = i;
    }

    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException decodeException) {
        switch (kind) {
            case 0: {
                Preconditions.checkNotNull(decodeException, "it");
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("AnimatablePhotoDrawable");
                {
                    Log.w(galleryTag, "onPartialImage, error occurred while decoding image", decodeException);
                    return true;
                }
            }
            default: {
                Preconditions.checkNotNull(decodeException, "it");
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("StillImageDecoder");
                {
                    Log.w(galleryTag, "onPartialImage, error occurred while decoding image", decodeException);
                    return true;
                }
            }
        }
    }
}
