/*
 * A media-store item that only matches another MediaStoreItem; both constructors pass straight to
 * MediaItemDetails, the second copying an item with an optional replacement map.
 */
package app.media2;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MediaStoreItem extends MediaItemDetails implements MediaTaskListener {

	public MediaStoreItem(long j, MediaStoreMediaSource mediaStoreMediaSource) {
		super(j, mediaStoreMediaSource);
		Intrinsics.checkNotNullParameter(mediaStoreMediaSource, "source");
	}

	@Override
	public final boolean isSameAs(MediaInfo2 mediaInfo2) {
		Intrinsics.checkNotNullParameter(mediaInfo2, "mediaInfo");
		// The type check runs first, so an item of another subclass with equal fields still does
		// not match.
		return (mediaInfo2 instanceof MediaStoreItem) && super.isSameAs(mediaInfo2);
	}

	public MediaStoreItem(MediaItemDetails mediaItemDetails, Map map) {
		super(mediaItemDetails, map);
	}
}
