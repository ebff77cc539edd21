package app.media2;

import app.core.BaseComponent;
import app.protobuf.Preconditions;

public final class TitledMediaFilter extends BaseMediaFilter {
    public TitledMediaFilter(FilterContext context, MediaSet mediaSet) {
        super(context, mediaSet);
    }

    @Override
    public final boolean isDisplayable(MediaInfo mediaInfo) {
        Preconditions.checkParameter(mediaInfo, "mediaInfo");
        // Only local media passes, and only if the base filter also accepts it.
        if (mediaInfo.isLocal() && super.isDisplayable(mediaInfo)) {
            return true;
        }
        return false;
    }

    @Override
    public final MediaSetDetails createDetails() {
        MediaSetDetails details = super.createDetails();
        details.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(2131886225));
        return details;
    }
}
