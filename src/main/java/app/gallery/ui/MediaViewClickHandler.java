/*
 * Runs one of two callbacks for a filmstrip holder, picked by caseIndex. Case 0 calls the
 * audio-ready listener. Any other value calls the content-rendered listener and then asks
 * ScheduledRunnable.tryPostNow to run the holder's fade-in handler. The argument is ignored and
 * Unit is always returned.
 */
package app.gallery.ui;

import app.task.ScheduledRunnable;
import com.taltato.gallery.fragment.FilmstripHolderAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaViewClickHandler implements Function1 {
	public final int caseIndex;
	public final FilmstripMediaInfoItemViewHolder owner;

	public MediaViewClickHandler(FilmstripMediaInfoItemViewHolder holder, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = holder;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (caseIndex) {
			case  0: {
				FilmstripMediaInfoItemViewHolder holder = owner;
				{
					FilmstripHolderAction filmstripHolderAction = holder.audioReadyListener;
					if (filmstripHolderAction != null) {
						filmstripHolderAction.invoke(holder);
					}
				}
				return (Unit.INSTANCE);
			}
			default: {
				{
					FilmstripMediaInfoItemViewHolder holder = owner;
					{
						FilmstripHolderAction filmstripHolderAction = holder.contentRenderedListener;
						if (filmstripHolderAction != null) {
							filmstripHolderAction.invoke(holder);
						}
						// Runs even when no content-rendered listener is set, so the fade-in does
						// not depend on a listener.
						ScheduledRunnable.tryPostNow(holder.fadeInHandler);
					}
				}
				return (Unit.INSTANCE);
			}
		}
	}
}
