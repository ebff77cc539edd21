/*
 * A media item addressed by a content URI that reports its size and whether its MIME type is
 * supported. The support flag is fixed once, when the object is built, and isPending returns it.
 * Width and height are public fields that callers fill in. isRotated is always false.
 */
package app.media2;

import android.net.Uri;
import app.collection.Caches;
import app.naming.NameGenerator;
import app.protobuf.Preconditions;
import app.task.OwnerTrackingLock;

public class ContentUriMedia extends MediaItemBase implements ExtendedMediaInfo {
    public final boolean supported;
    public int width;
    public int height;

    @Override // app.media2.ExtendedMediaInfo
    public final boolean isPending() {
        return this.supported;
    }

    @Override // app.media2.ExtendedMediaInfo
    public final int getHeight() {
        return this.height;
    }

    @Override // app.media2.ExtendedMediaInfo
    public final int getWidth2() {
        return this.width;
    }

    @Override // app.media2.ExtendedMediaInfo
    public final boolean isRotated() {
        return false;
    }

    public ContentUriMedia(Uri contentUri, String sourceName) {
        super(contentUri, sourceName);
        OwnerTrackingLock lock = Caches.enabledFlag;
        // Runs after super(...), so mimeType has already been set by the base constructor. The
        // final result never changes afterwards.
        this.supported = NameGenerator.isSupportedType(this.mimeType);
    }
}
