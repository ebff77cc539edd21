/*
 * ThumbnailFactory that checks mediaInfo and size for null and then returns null, so it never
 * supplies a thumbnail source.
 */
package app.media2;

import app.protobuf.Preconditions;

public final class NullThumbnailFactory implements ThumbnailFactory {

    @Override
    public final ThumbnailSource2 createThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, long maxGeneration) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkNotNullParameter(size, "size");
        return null;
    }
}
