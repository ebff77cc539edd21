/*
 * Passes edge-fling gestures from a media view on to the swipe handler of the owning filmstrip
 * holder, together with the coordinates and four flags. It returns false, meaning not handled,
 * while details are flinging, while the details panel is not CLOSED, or when no swipe handler is
 * set.
 */
package app.gallery.ui;

import com.taltato.gallery.fragment.FilmstripItemSwipeHandler;

import functions.FlingOnEdgeOfMediaListener;

public final class MediaGestureHandler implements FlingOnEdgeOfMediaListener {
	public final FilmstripMediaInfoItemViewHolder owner;

	public MediaGestureHandler(FilmstripMediaInfoItemViewHolder holder) {
		this.owner = holder;
	}

	@Override
	public final Boolean invoke(Object mediaView, Float x, Float y, Boolean first, Boolean second, Boolean third, Boolean fourth) {
		FilmstripMediaInfoItemViewHolder holder = owner;
		{
			boolean handled;
			FilmstripItemSwipeHandler filmstripItemSwipeHandler;
			// Gestures are only forwarded while idle with the details panel closed.
			if (holder.detailsFlinging || holder.detailsState != MediaDetailsState.CLOSED || (filmstripItemSwipeHandler = holder.swipeHandler) == null) {
				handled = false;
			}
			else {
				// The holder is passed in place of the mediaView argument, which is never used.
				handled = filmstripItemSwipeHandler.onItemAction(holder, x, y, first, second, third, fourth);
			}

			return handled;
		}
	}

}
