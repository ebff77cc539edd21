/*
 * Mutable builder for MediaFilter4. The constructor copies an existing filter, setDirectory adds
 * or removes paths, and build makes a new filter. exactMatch, recursive and directories map onto
 * the filter's images, videos and extensions fields in both directions, so rebuilding a filter
 * from its own builder gives the same values.
 */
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

    public boolean exactMatch = false;

    /**
     * Stays null until a path is allowed or a filter with a non-empty set is copied. build treats
     * null and empty the same way.
     */
    public HashSet<String> directories;

    public boolean recursive = false;

    public boolean includeImages = true;
    public boolean includeVideos = true;
    public boolean includeOthers = true;

    /**
     * With a null argument, every field keeps its declared default.
     */
    public MediaFilterBuilder(@Nullable MediaFilter4 baseOn) {
        if (baseOn != null) {
            this.exactMatch = baseOn.getImages();
            this.recursive = baseOn.getVideos();
            // An empty set leaves directories null instead of allocating one.
            if (!baseOn.getExtensions().isEmpty()) {
                this.directories = new HashSet<>(baseOn.getExtensions());
            }
            this.includeImages = baseOn.includeImages;
            this.includeVideos = baseOn.includeVideos;
            this.includeOthers = baseOn.includeOthers;
        }
    }

    /**
     * Build a [MediaFilter].
     */
    public @NonNull MediaFilter4 build() {
        MediaFilter4 filter = new MediaFilter4();
        filter.images = this.exactMatch;
        filter.videos = this.recursive;
        // With no directories, the filter keeps its empty default set.
        if (this.directories != null
                && !this.directories.isEmpty()) {
            // toSet copies the set, so later setDirectory calls do not change a filter that was
            // already built.
            filter.extensions = CollectionsKt.toSet(this.directories);
        }
        filter.includeImages = this.includeImages;
        filter.includeVideos = this.includeVideos;
        filter.includeOthers = this.includeOthers;
        return filter;
    }

    /**
     * Set directory filter status.
     */
    public void setDirectory(@NonNull String path, boolean allow) {
        Preconditions.g(path, "path");
        if (allow) {
            // Only paths being allowed are validated. An invalid path throws and leaves the set
            // unchanged.
            if (!NameGenerator.isValidDirectoryPath(path)) {
                throw new IllegalArgumentException("Invalid directory path: " + path + '.');
            }
            if (this.directories == null) {
                this.directories = new HashSet<>();
            }
            this.directories.add(String.valueOf(path));
        } else if (this.directories != null) {
            this.directories.remove(String.valueOf(path));
        }
    }
}
