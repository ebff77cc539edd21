package app.jobs;

import app.collection.TaskUtils;
import app.media2.MediaInfoWithSize;
import app.media2.MultiBitmapThumbnail;
import app.media2.ThumbnailLoader;
import app.task.CancellationToken;
import kotlin.jvm.functions.Function0;

/**
 * Continuation of a thumbnail load from the disk cache (kind 9, ThumbnailLoader flag 0x10): the
 * decoded thumbnail when the file of the asked size was there, else a thumbnail of another size
 * from the memory caches, or null.
 */
public final class IndexedContinuation implements Function0 {
    public final MediaInfoWithSize key;
    public final ThumbnailLoader loader;
    public final CancellationToken cancellationToken;
    /**
     * kind is not read by invoke.
     */
    public final int kind;

    public IndexedContinuation(MediaInfoWithSize key, ThumbnailLoader loader, CancellationToken cancellationToken, int kind) {
        this.key = key;
        this.loader = loader;
        this.cancellationToken = cancellationToken;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The parent task is the disk read. A non-null result is returned without checking
        // cancellation.
        MultiBitmapThumbnail decoded = (MultiBitmapThumbnail) TaskUtils.currentParentResult();
        if (decoded != null) {
            return decoded;
        }
        // A cancelled load stops here instead of searching the memory caches for another size.
        this.cancellationToken.throwIfCancelled();
        // Flag 0x10 lets the lookup fall back to the cached sizes around the asked one.
        return this.loader.getCachedThumbnail(this.key, 0x10L);
    }
}
