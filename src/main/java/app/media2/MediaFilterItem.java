/*
 * Media set that keeps only favorite items among those the parent set would display. Its details
 * view is a RelativeAlbum built from the parent's details and the media manager's primary volume
 * name, enabled, hidden and titled from an app string resource.
 */
package app.media2;


import app.media2.MediaEvents;
import app.core.BaseComponent;
import com.taltato.gallery.media.MediaManagerImpl;

public final class MediaFilterItem extends MediaSet2 {
	@Override
	public final boolean isDisplayable(MediaInfo2 mediaInfo) {
		// The favorite check runs first, so the parent's check is skipped for non-favorites.
		return mediaInfo.isFavorite() && super.isDisplayable(mediaInfo);
	}

	@Override
	public final MediaSet getDetails() {
		MediaSet details = super.getDetails();

		MediaEvents mediaManager = this.mediaManager;
		// Both casts here and below assume the manager is a MediaManagerImpl and a BaseComponent;
		// any other implementation throws ClassCastException.
		String primaryVolumeName = ((MediaManagerImpl) mediaManager).getPrimaryVolumeName();

		MediaSet album = new RelativeAlbum(details, primaryVolumeName);
		album.enabled = true;
		album.setTitle(((BaseComponent) mediaManager).requireApplication().getString(2131886147));
		album.visible = false;
		return album;
	}

	public MediaFilterItem(MediaEvents mediaManager, MediaSetKey key) {
		super(mediaManager, key);
	}
}
