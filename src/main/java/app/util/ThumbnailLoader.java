/*
 * Forwards thumbnail creation to the given ThumbnailFactory, with a bit mask choosing whether the
 * long argument is taken from the caller or defaults to 0. The other two methods forward
 * unchanged.
 */
package app.util;

import app.media2.MediaInfo2;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

public abstract class ThumbnailLoader {
    
    public static ThumbnailSource2 requestThumbnail(final ThumbnailFactory thumbnailFactory, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        long n3;
        // Bit 0x8 makes the long 0: with n = 500, n2 = 8 passes 0 and n2 = 0 passes 500.
        if ((n2 & 0x8) != 0x0) {
            n3 = 0L;
        }
        else {
            n3 = n;
        }
        return thumbnailFactory.createThumbnail(mediaInfo2, thumbnailSize, n3);
    }
    /** Same as {@link #requestThumbnail}. */
    public static ThumbnailSource2 getThumbnail(final ThumbnailFactory thumbnailFactory, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return requestThumbnail(thumbnailFactory, mediaInfo2, thumbnailSize, n, n2);
    }

    /** Same as {@link #requestThumbnail}. */
    public static ThumbnailSource2 getCachedThumbnail(final ThumbnailFactory thumbnailFactory, final MediaInfo2 mediaInfo2, final ThumbnailSize thumbnailSize, final long n, final int n2) {
        return requestThumbnail(thumbnailFactory, mediaInfo2, thumbnailSize, n, n2);
    }
}
