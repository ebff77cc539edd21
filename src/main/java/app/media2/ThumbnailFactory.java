/*
 * Contract for building a thumbnail source for one media item at a requested size and maximum
 * generation.
 */
package app.media2;

public interface ThumbnailFactory {
   ThumbnailSource2 createThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, long maxGeneration);
}
