/*
 * A media set whose display test layers a MediaFilter4 over the parent's check. A media passes
 * only if the parent accepts it and at least one of six filter conditions matches. Its details are
 * always visible, titled "Entry" and not selectable.
 */
package app.media2;

import androidx.annotation.NonNull;

import app.protobuf.Preconditions;

/**
 * Class of [MediaSet] that provides a filter to the entire collection.
 */
public final class MediaFilterInfo extends MediaSet2 {

    public MediaFilter4 filter;
    // The refresh posted once after the filter changes (created on the first change).
    public app.task.ScheduledRunnable scheduledTask;

    public MediaFilterInfo(@NonNull MediaEvents source, @NonNull MediaSetKey key) {
        super(source, key);
    }

    @Override
    public boolean isDisplayable(@NonNull MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // Each clause pairs one media property with one filter flag, and any single match is
        // enough. For example, a cloud media passes when includeVideos is on, even if every other
        // flag is off. A BaseMediaInfo also passes when its bucket name is in extensions. filter
        // must be set before the first call.
        return super.isDisplayable(mediaInfo)
                && ((mediaInfo instanceof BaseMediaInfo && ((BaseMediaInfo) mediaInfo).isTakenByCamera() && filter.includeImages)
                || (mediaInfo.isCloud() && filter.includeVideos)
                || (mediaInfo.isLocal() && filter.images)
                || (mediaInfo.isEditable() && filter.includeOthers)
                || (mediaInfo instanceof ExtendedMediaInfo2 && filter.videos)
                || (mediaInfo instanceof BaseMediaInfo && filter.extensions.contains(((BaseMediaInfo)mediaInfo).getBucketName()))
        );
    }


    @Override
    public @NonNull MediaSet getDetails() {
        // Starts from the parent's details and overrides three fields before returning them.
        MediaSet details = super.getDetails();
        details.visible = true;
        details.title = "Entry";
        details.selectable = false;
        return details;
    }
}
