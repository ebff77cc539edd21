/*
 * Lazily builds an AssetFileDescriptor that covers at most maxLength bytes of a file starting at
 * offset, sized from the stream's channel when invoked.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import kotlin.jvm.functions.Function0;

public final class OpenFileDescriptorSupplier implements Function0 {
    public final ParcelFileDescriptor descriptor;
    public final long offset;
    public final int maxLength;
    public final FileInputStream stream;

    public OpenFileDescriptorSupplier(ParcelFileDescriptor parcelFileDescriptor, long j, int i, FileInputStream fileInputStream) {
        this.descriptor = parcelFileDescriptor;
        this.offset = j;
        this.maxLength = i;
        this.stream = fileInputStream;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            // Length is the smaller of maxLength and the bytes left after offset: for a 10000-byte
            // file with offset 8000 and maxLength 4096 it is 2000. The size is read at invoke
            // time, so the file's current length is used.
            return new AssetFileDescriptor(this.descriptor, this.offset, Math.min(this.maxLength, this.stream.getChannel().size() - this.offset));
        } catch (Throwable th) {
            // An IOException from the channel reaches the caller unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
