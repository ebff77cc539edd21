/*
 * Forwards a boolean state change from a PhotoView to one of three listeners on that same view,
 * picked by caseIndex when the handler is built: 0 picks the HDR-content listener, 1 the
 * opening-file listener, and any other value the valid-content listener. The first argument is
 * ignored. The chosen listener receives the owning view and the state, and nothing is called when
 * it is null.
 */
package app.gallery.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DrawableStateHandler implements Function2 {
	public final int caseIndex;
	public final PhotoView owner;

	public DrawableStateHandler(PhotoView photoView, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = photoView;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// The cast throws ClassCastException if the second argument is not a Boolean; a null state
		// is passed on as null.
		Boolean state = (Boolean) obj2;
		PhotoView photo;
		switch (caseIndex) {
			case 0: {
				photo = owner;
				{
					Function2 function2 = photo.hdrContentChangedListener;
					if (function2 != null) {
						function2.invoke(photo, state);
					}
				}
				return (Unit.INSTANCE);
			}
			case 1: {
				photo = owner;
				{
					Function2 function2 = photo.openingPhotoFileChangedListener;
					if (function2 != null) {
						function2.invoke(photo, state);
					}
				}
				return (Unit.INSTANCE);
			}
			default: {
				photo = owner;
				{
					Function2 function2 = photo.validContentChangedListener;
					if (function2 != null) {
						function2.invoke(photo, state);
					}
				}
				return (Unit.INSTANCE);
			}
		}
	}

}
