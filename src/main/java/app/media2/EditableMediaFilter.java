/*
 * Chooses the media for a set that is pinned, hidden and not deletable. An item is shown when it
 * is editable and, if it is a BaseMediaInfo, MediaUtils does not exclude it. getDetails builds on
 * the parent's details and takes its title from an app string resource.
 */
package app.media2;


import app.media2.MediaEvents;
import app.core.BaseComponent;
import app.util.MediaUtils;

public final class EditableMediaFilter extends MediaSet2 {
    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        app.protobuf.Preconditions.g(mediaInfo, "mediaInfo");
        // The exclusion check runs only for media-store files (BaseMediaInfo); other editable kinds are always
        // accepted.
        return mediaInfo.isEditable() && (!(mediaInfo instanceof BaseMediaInfo) || !MediaUtils.isExcluded(mediaInfo));
    }

    @Override
    public final MediaSet getDetails() {
        // Starts from the parent's details and then overrides the flags, so whatever the parent
        // set, this set is pinned and hidden and cannot be deleted.
        MediaSet mediaSetDetails = super.getDetails();
        mediaSetDetails.pinned = true;
        mediaSetDetails.setTitle(((BaseComponent) this.mediaManager).requireApplication().getString(2131887071));
        mediaSetDetails.hidden = true;
        mediaSetDetails.deletable = false;
        return mediaSetDetails;
    }

    public EditableMediaFilter(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }
}
