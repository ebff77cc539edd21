package app.media2;

import java.util.HashSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.naming.NameGenerator;
import kotlin.collections.CollectionsKt;
import app.protobuf.Preconditions;

/**
 * Builder of [MediaFilter].
 */
public final class MediaFilterBuilder {

    public boolean includeFavoriteMedia = false;

    public HashSet<String> directoryPaths;

    public boolean includeVideo = false;

    public boolean includeCameraMedia = true;
    public boolean includeEssentialSpace = true;
    public boolean includeScreenshots = true;

    /**
     * Copies a filter's settings; a null base keeps the defaults.
     */
    public MediaFilterBuilder(@Nullable MediaFilter4 baseOn) {
        if (baseOn != null) {
            this.includeFavoriteMedia = baseOn.getIncludeFavoriteMedia();
            this.includeVideo = baseOn.getIncludeVideo();
            // An empty set is left as null, so build() keeps MediaFilter4's default set.
            if (!baseOn.getDirectoryPaths().isEmpty()) {
                this.directoryPaths = new HashSet<>(baseOn.getDirectoryPaths());
            }
            this.includeCameraMedia = baseOn.includeCameraMedia;
            this.includeEssentialSpace = baseOn.includeEssentialSpace;
            this.includeScreenshots = baseOn.includeScreenshots;
        }
    }

    /**
     * Build a [MediaFilter].
     */
    public @NonNull MediaFilter4 build() {
        MediaFilter4 filter = new MediaFilter4();
        filter.includeFavoriteMedia = this.includeFavoriteMedia;
        filter.includeVideo = this.includeVideo;
        // A null or emptied set leaves the filter's default extensions in place.
        if (this.directoryPaths != null
                && !this.directoryPaths.isEmpty()) {
            filter.directoryPaths = CollectionsKt.toSet(this.directoryPaths);
        }
        filter.includeCameraMedia = this.includeCameraMedia;
        filter.includeEssentialSpace = this.includeEssentialSpace;
        filter.includeScreenshots = this.includeScreenshots;
        return filter;
    }

    /**
     * Set directory filter status.
     */
    public void setDirectoryPathIncluded(@NonNull String path, boolean allow) {
        Preconditions.g(path, "path");
        if (allow) {
            // Paths are checked only when added, so removing an invalid path never throws.
            if (!NameGenerator.isValidDirectoryPath(path)) {
                throw new IllegalArgumentException("Invalid directory path: " + path + '.');
            }
            if (this.directoryPaths == null) {
                this.directoryPaths = new HashSet<>();
            }
            this.directoryPaths.add(String.valueOf(path));
        } else if (this.directoryPaths != null) {
            this.directoryPaths.remove(String.valueOf(path));
        }
    }
}
