/*
 * Filters media for a set limited to items that are not read-only. isDisplayable rejects read-only
 * media first and then applies the parent rule. getDetails wraps the parent's details in a
 * RelativeAlbum tied to the manager's default relative path. That album is pinned, not deletable
 * and titled from a string resource.
 */
package app.media2;


import app.media2.MediaEvents;
import app.core.BaseComponent;
import com.taltato.gallery.media.MediaManagerImpl;

public final class EditableMediaFilterWithMenu extends MediaSet2 {
    public EditableMediaFilterWithMenu(MediaEvents mediaManager, MediaSetKey key) {
        super(mediaManager, key);
    }

    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        app.protobuf.Preconditions.g(mediaInfo, "mediaInfo");
        boolean z = false;
        // valueOf stays non-null only for media that are not read-only; a null then stands for
        // rejection in the check below.
        Boolean valueOf = Boolean.valueOf(!mediaInfo.isReadOnly());
        if (!valueOf.booleanValue()) {
            valueOf = null;
        }
        // Non-writable media are rejected without calling super.isDisplayable.
        if (valueOf != null ? super.isDisplayable(mediaInfo) : false) {
            z = true;
        }
        return z;
    }

    @Override
    public final MediaSet getDetails() {
        MediaSet details = super.getDetails();
        MediaEvents manager = this.mediaManager;
        // The manager must be a MediaManagerImpl, and the same manager must also be a
        // BaseComponent for the title lookup; any other type fails here with ClassCastException.
        String relativePath = ((MediaManagerImpl) manager).getDefaultRelativePath();
        MediaSet relativeAlbum = new RelativeAlbum(details, relativePath);
        relativeAlbum.pinned = true;
        String string = ((BaseComponent) manager).requireApplication().getString(2131887020);
        relativeAlbum.setTitle(string);
        relativeAlbum.deletable = false;
        return relativeAlbum;
    }
}
