/*
 * A media set that shows only items implementing ExtendedMediaInfo2 and gives its details a
 * localized title. Any other item is rejected before the base class's own displayability check
 * runs.
 */
package app.media2;

import app.core.BaseComponent;
import app.protobuf.Preconditions;
import com.taltato.gallery.R;

public final class MediaInfoDetailsAction extends MediaSet2 {
    @Override // app.media2.MediaSet2
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        Preconditions.checkParameter(mediaInfo, "mediaInfo");
        if (mediaInfo instanceof ExtendedMediaInfo2) {
            return super.isDisplayable(mediaInfo);
        }
        return false;
    }

    @Override // app.media2.MediaSet2
    public final MediaSet getDetails() {
        MediaSet details = super.getDetails();
        // The manager must be a BaseComponent; any other MediaEvents implementation fails this
        // cast with a ClassCastException.
        details.setTitle(((BaseComponent) mediaManager).requireApplication().getString(R.string.media_info_details_title));
        return details;
    }

    public MediaInfoDetailsAction(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }
}
