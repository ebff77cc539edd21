package app.media2;

import androidx.annotation.NonNull;

import app.core.BaseComponent;
import app.util.MediaUtils;
import app.protobuf.Preconditions;

public final class FilteredMediaSet extends MediaSet2 {

    @Override
    public MediaSet getDetails() {
        // The settings from the parent are changed: visible and expanded, with the item count
        // hidden.
        var setting = super.getDetails();
        setting.visible = true;
        setting.setTitle(((BaseComponent) mediaManager).requireApplication().getString(2131886277));
        setting.expanded = true;
        setting.showCount = false;
        return setting;
    }

    @Override
    public boolean isDisplayable(@NonNull MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        // An item is shown only if it is expired, is not trashed, and is not an ExtendedMediaInfo
        // that MediaUtils reports as a supported image.
        return mediaInfo.isExpired() && !mediaInfo.isTrashed() && !(mediaInfo instanceof ExtendedMediaInfo extendedMediaInfo && MediaUtils.isSupportedImage(extendedMediaInfo));
    }

    public FilteredMediaSet(MediaEvents mediaEvents, MediaSetKey mediaSetKey) {
        super(mediaEvents, mediaSetKey);
    }
}
