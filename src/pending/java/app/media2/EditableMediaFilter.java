package app.media2;


import app.media2.MediaEvents;
import app.core.BaseComponent;
import app.util.MediaUtils;

/**
 * Hidden, pinned, non-deletable set of editable media, excluding file-backed media that MediaUtils
 * marks as excluded.
 */
public final class EditableMediaFilter extends MediaSet2 {
    @Override
    public final boolean accepts(MediaInfo mediaInfo) {
        app.protobuf.Preconditions.g(mediaInfo, "mediaInfo");
        // The exclusion check runs only for FileMediaInfo; other editable kinds are always
        // accepted.
        return mediaInfo.isEditable() && (!(mediaInfo instanceof FileMediaInfo) || !MediaUtils.isExcluded(mediaInfo));
    }

    @Override
    public final MediaSetDetails createDetails() {
        MediaSetDetails mediaSetDetails = super.createDetails();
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
