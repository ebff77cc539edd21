package app.media;

import android.content.res.AssetFileDescriptor;

import kotlin.jvm.functions.Function0;

/**
 * Gives BitmapDecoder the file descriptor it decodes from, each time it asks for it.
 */
public final class RetrieverHolder implements Function0 {
    public final AssetFileDescriptor descriptor;
    public final int kind;

    public RetrieverHolder(AssetFileDescriptor descriptor, int kind) {
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The same descriptor is returned each time. It is never reset or closed here.
        return this.descriptor;
    }
}
