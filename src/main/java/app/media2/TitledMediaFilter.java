/*
 * Media set that shows only local media that the parent set would also display, and takes the
 * title of its details from an app string resource.
 */
package app.media2;

import app.core.BaseComponent;
import app.protobuf.Preconditions;

public final class TitledMediaFilter extends MediaSet2 {
    public TitledMediaFilter(MediaEvents context, MediaSetKey mediaSet) {
        super(context, mediaSet);
    }

    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        Preconditions.checkParameter(mediaInfo, "mediaInfo");
        if (mediaInfo.isLocal() && super.isDisplayable(mediaInfo)) {
            return true;
        }
        return false;
    }

    @Override
    public final MediaSet getDetails() {
        MediaSet details = super.getDetails();
        // The title is read from the application resources each time details are built.
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(2131886225));
        return details;
    }
}
