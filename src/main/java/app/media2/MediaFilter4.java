package app.media2;

import kotlin.collections.SetsKt;
import app.protobuf.Preconditions;

import java.util.Set;

/**
 * What the entry (Photos tab) set includes besides its own media: favourites, videos, media of
 * the listed directories (relative paths), camera media, essential-space media and screenshots.
 */
public final class MediaFilter4 {

    public boolean includeFavoriteMedia;

    public boolean includeVideo;

    /**
     * Defaults to a shared set from SetsKt.
     */
    public Set<String> directoryPaths = SetsKt.emptySet();

    public boolean includeCameraMedia = true;

    public boolean includeEssentialSpace = true;

    public boolean includeScreenshots = true;

    /**
     * A filter with all default values.
     */
    public static final MediaFilter4 DEFAULT = new MediaFilter4();

    public final boolean getIncludeFavoriteMedia() { return includeFavoriteMedia; }
    public final boolean getIncludeVideo() { return includeVideo; }
    public final Set<String> getDirectoryPaths() { return directoryPaths; }
    public final boolean getIncludeCameraMedia() { return includeCameraMedia; }
    public final boolean getIncludeEssentialSpace() { return includeEssentialSpace; }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaFilter4
                && ((MediaFilter4) other).includeFavoriteMedia == this.includeFavoriteMedia
                && ((MediaFilter4) other).includeVideo == this.includeVideo
                && Preconditions.a(((MediaFilter4) other).directoryPaths, this.directoryPaths)
                && ((MediaFilter4) other).includeCameraMedia == this.includeCameraMedia
                && ((MediaFilter4) other).includeEssentialSpace == this.includeEssentialSpace
                && ((MediaFilter4) other).includeScreenshots == this.includeScreenshots;

    }

    @Override
    public int hashCode() {
        // Hashes only the directory set, which still agrees with equals.
        return directoryPaths.hashCode();
    }
}
