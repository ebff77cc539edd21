/*
 * Value object holding six filter settings. MediaFilterBuilder copies them in and out, and
 * MediaFilterInfo reads them to decide which media pass.
 */
package app.media2;

import kotlin.collections.SetsKt;
import app.protobuf.Preconditions;

import java.util.Set;

/**
 * Filter used to determine which items are displayed in the full collection.
 */
public final class MediaFilter4 {

    /**
     * The builder reads this as exactMatch. MediaFilterInfo uses it to admit local media.
     */
    public boolean images;

    /**
     * The builder reads this as recursive. MediaFilterInfo uses it to admit ExtendedMediaInfo2
     * media.
     */
    public boolean videos;

    /**
     * Defaults to a shared set from SetsKt.
     */
    public Set<String> extensions = SetsKt.emptySet();

    public boolean includeImages = true;

    public boolean includeVideos = true;

    public boolean includeOthers = true;

    /**
     * Uses the declared defaults: images and videos off, all three include flags on, and no
     * extensions.
     */
    public static final MediaFilter4 DEFAULT = new MediaFilter4();

    public final boolean getImages() { return images; }
    public final boolean getVideos() { return videos; }
    public final Set<String> getExtensions() { return extensions; }
    public final boolean getIncludeImages() { return includeImages; }
    public final boolean getIncludeVideos() { return includeVideos; }

    /**
     * All six fields take part in equality.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof MediaFilter4
                && ((MediaFilter4) other).images == this.images
                && ((MediaFilter4) other).videos == this.videos
                && Preconditions.a(((MediaFilter4) other).extensions, this.extensions)
                && ((MediaFilter4) other).includeImages == this.includeImages
                && ((MediaFilter4) other).includeVideos == this.includeVideos
                && ((MediaFilter4) other).includeOthers == this.includeOthers;

    }

    @Override
    public int hashCode() {
        // Hashes only the extensions set, so filters that differ only in their flags share a hash.
        return extensions.hashCode();
    }
}
