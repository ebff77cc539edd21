package app.media2;

import androidx.annotation.NonNull;

import app.protobuf.Preconditions;

/**
 * Class of [MediaSet] that provides a filter to the entire collection.
 */
public final class MediaFilterInfo extends MediaSet2 {

    public MediaFilter4 filter;

    public MediaFilterInfo(@NonNull MediaEvents source, @NonNull MediaSetKey key) {
        super(source, key);
    }

    /**
     * Shows media that passes the base check and meets at least one enabled condition below. If
     * filter is null this throws.
     */
    @Override
    public boolean isDisplayable(@NonNull MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        return super.isDisplayable(mediaInfo)
                && ((mediaInfo.isFavorite() && filter.includeCameraMedia)
                || (mediaInfo.isCloud() && filter.includeEssentialSpace)
                || (mediaInfo.isLocal() && filter.includeFavoriteMedia)
                || (mediaInfo.isEditable() && filter.includeScreenshots)
                || (mediaInfo instanceof ExtendedMediaInfo2 && filter.includeVideo)
                || (mediaInfo instanceof BaseMediaInfo && filter.directoryPaths.contains(((BaseMediaInfo)mediaInfo).getBucketName()))
        );
    }


    @Override
    public @NonNull MediaSet getDetails() {
        MediaSet details = super.getDetails();
        details.visible = true;
        // The title is fixed and not localized.
        details.title = "Entry";
        details.selectable = false;
        return details;
    }
}
