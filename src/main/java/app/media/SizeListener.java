/*
 * Copies the values an image decoder reports from a photo's header into refs that the caller
 * created and reads once the decode is done. Those values are the colour space, the image size and
 * the decode target size. It never writes to the settings object, so the target size stays
 * whatever the decoder put there.
 */
package app.media;

import android.graphics.ColorSpace;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.ImageDecodeSettings;
import app.media2.MediaInfo2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Header callback of a full-size photo decode: it keeps the colour space, the size of the image
 * and the size it is decoded at. Nothing is changed, so the photo is decoded at full size.
 */
public final class SizeListener implements Function1 {
    public final Ref.ObjectRef colorSpace;
    public final Ref.IntRef imageWidth;
    public final Ref.IntRef imageHeight;
    public final Ref.IntRef decodedWidth;
    public final Ref.IntRef decodedHeight;
    public final MediaInfo2 photo;
    public final int kind;

    public SizeListener(Ref.ObjectRef colorSpace, Ref.IntRef imageWidth, Ref.IntRef imageHeight, Ref.IntRef decodedWidth, Ref.IntRef decodedHeight, MediaInfo2 photo, int kind) {
        this.colorSpace = colorSpace;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.decodedWidth = decodedWidth;
        this.decodedHeight = decodedHeight;
        this.photo = photo;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not ImageDecodeSettings fails here with a ClassCastException.
        ImageDecodeSettings settings = (ImageDecodeSettings) obj;
        ColorSpace space = settings.colorSpace;
        // When the decoder reports no colour space, the ref keeps its earlier value, so a default
        // the caller stored there survives.
        if (space != null) {
            this.colorSpace.element = space;
        }
        this.imageWidth.element = settings.imageWidth;
        this.imageHeight.element = settings.imageHeight;
        // The target size is read but never set here; that is what lets the decoder keep its own
        // choice of size.
        this.decodedWidth.element = settings.targetWidth;
        this.decodedHeight.element = settings.targetHeight;
        // The message is built only when debug logging is on; priority 2 is Log.VERBOSE.
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag("StaticPhotoDrawable"), "createAsync, size of photo " + this.photo.getKey() + ": " + settings.imageWidth + "x" + settings.imageHeight);
        }
        return Unit.INSTANCE;
    }
}
