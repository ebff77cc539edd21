/*
 * Function0 that acts on one AssetFileDescriptor. Kinds 0 and 3 return a new descriptor over a
 * duplicated ParcelFileDescriptor, with the same start offset and length. Every other kind closes
 * the descriptor. A failure to close is caught and returned as a kotlin Result failure, while a
 * failure to duplicate propagates unchecked.
 */
package app.media;

import android.content.res.AssetFileDescriptor;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.List;

import kotlin.Result.Failure;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

// Duplicates or closes the captured descriptor depending on kind; closing yields a
// Result holding Unit or the failure.
public final class FileDescriptorTask implements Function0 {
    public final int kind;
    /**
     * Descriptor that this task either duplicates or closes.
     */
    public final AssetFileDescriptor descriptor;

    public FileDescriptorTask(AssetFileDescriptor descriptor, int kind) {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    public FileDescriptorTask(ThumbnailManagerImpl manager, AssetFileDescriptor descriptor, int kind) {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    @Override
    public final Object invoke() {
        try {
            Object result = Unit.INSTANCE;
            AssetFileDescriptor descriptor = this.descriptor;
            switch (kind) {
                case 0:
                    // dup yields a separate file descriptor, so the returned AssetFileDescriptor
                    // can be closed without closing the captured one. The offset and length keep
                    // the same window of the file.
                    return new AssetFileDescriptor(descriptor.getParcelFileDescriptor().dup(),
                            descriptor.getStartOffset(), descriptor.getLength());
                case 1:
                    {
                        List entries = ThumbnailManagerImpl.entries;
                        try {
                            // Close errors do not escape: result becomes a Failure holding the
                            // throwable, and otherwise stays Unit.
                            descriptor.close();
                        } catch (Throwable e) {
                            result = new Failure(e);
                        }
                        return result;
                    }
                case 2:
                    {
                        List entries = ThumbnailManagerImpl.entries;
                        try {
                            descriptor.close();
                        } catch (Throwable e) {
                            result = new Failure(e);
                        }
                        return result;
                    }
                case 3:
                    {
                        List entries = ThumbnailManagerImpl.entries;
                        return new AssetFileDescriptor(descriptor.getParcelFileDescriptor().dup(),
                                descriptor.getStartOffset(), descriptor.getLength());
                    }
                case 4:
                    {
                        List entries = ThumbnailManagerImpl.entries;
                        try {
                            descriptor.close();
                        } catch (Throwable e) {
                            result = new Failure(e);
                        }
                        return result;
                    }
                default:
                    {
                        List entries = ThumbnailManagerImpl.entries;
                        try {
                            descriptor.close();
                        } catch (Throwable e) {
                            result = new Failure(e);
                        }
                        return result;
                    }
            }
        } catch (Throwable thrown) {
            // Anything thrown by dup, such as an IOException, is rethrown as is, without being
            // wrapped or declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is what gets
        // thrown. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
