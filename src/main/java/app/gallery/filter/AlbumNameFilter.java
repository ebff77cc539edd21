/*
 * Matches media whose bucket name equals an album's relative path. When includeNested is set, it
 * also matches media whose bucket name begins with the normalized form of that path. Each match is
 * recorded as a TextKey in the caller's result list.
 */
package app.gallery.filter;

import app.collection.Caches;
import app.collection.PlainList;

import app.media2.BaseMediaInfo;
import app.media2.MediaInfo2;
import app.media2.RelativeAlbum;

import app.naming.NameGenerator;

import app.protobuf.Preconditions;

import kotlin.text.StringsKt;

import app.task.OwnerTrackingLock;

public final class AlbumNameFilter extends MediaFilter {

    public final String name;
    public final String normalizedName;
    public final boolean includeNested;

    public AlbumNameFilter(RelativeAlbum album, boolean includeNested) {
        this.includeNested = includeNested;

        name = album.relativePath;
        OwnerTrackingLock cacheLock = Caches.enabledFlag;
        normalizedName = NameGenerator.normalize(name);
    }

    @Override
    public boolean accept(MediaInfo2 mediaInfo, PlainList results) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");

        // Only BaseMediaInfo carries a bucket name, so any other MediaInfo2 is rejected.
        if (mediaInfo instanceof BaseMediaInfo) {
            BaseMediaInfo baseMediaInfo = (BaseMediaInfo) mediaInfo;
            String bucketName = baseMediaInfo.getBucketName();
            if (Preconditions.areEqual(bucketName, name)) {
                results.add(new TextKey(name));
                return true;
            }
            // The prefix test is case-sensitive and runs only after the exact match fails, so an
            // exact match always records the album path itself.
            if (includeNested && StringsKt.startsWith(baseMediaInfo.getBucketName(), normalizedName, false)) {
                results.add(new TextKey(baseMediaInfo.getBucketName()));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode use only name, not includeNested.
        return (other instanceof AlbumNameFilter) && Preconditions.areEqual(name, ((AlbumNameFilter) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
