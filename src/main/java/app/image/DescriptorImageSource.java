package app.image;

import android.content.res.AssetFileDescriptor;

import kotlin.jvm.functions.Function0;

/**
 * The image source BitmapDecoder.decode reads from (kind 3, ThumbnailDecodeTask3): hands out the
 * already opened file descriptor of the media each time the decoder asks for it; the descriptor
 * stays owned, and is closed, by the caller.
 */
public final class DescriptorImageSource implements Function0 {
    public final AssetFileDescriptor descriptor;

    /** kind names the call site (3: a photo thumbnail decode). */
    public DescriptorImageSource(AssetFileDescriptor descriptor, int kind) {
        // kind is not stored; only the descriptor is kept.
        this.descriptor = descriptor;
    }

    @Override
    public final Object invoke() {
        // Every call returns the same descriptor; nothing new is opened, and closing it here would
        // break later calls.
        return this.descriptor;
    }
}
