/*
 * A ThumbnailFactory that also decides whether media from a thumbnail source matches.
 */
package app.media2;

public interface MediaFilter extends ThumbnailFactory {
    boolean matches(MediaInfo2 mediaInfo, ThumbnailSource2 source);
}
