package app.media;

import android.content.res.AssetFileDescriptor;

import java.util.concurrent.Callable;

/**
 * Hands an already opened file descriptor to ImageDecoder.createSource. The descriptor stays owned
 * by the caller, which closes it.
 */
public final class DescriptorSource implements Callable<AssetFileDescriptor> {
    public final int kind;
    public final AssetFileDescriptor descriptor;

    public DescriptorSource(int kind, AssetFileDescriptor descriptor) {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    @Override
    public final AssetFileDescriptor call() {
        // The same descriptor is returned on every call. Nothing is opened or closed here.
        return this.descriptor;
    }
}
