package functions;

import kotlin.jvm.functions.Function5;

/**
 * Told the bounds the media is displayed in, in the media view's coordinates.
 */
public interface DisplayBoundsChangedListener extends Function5<Object, Object, Object, Number, Number, Object> {

    default void onChanged(Object mediaView, int left, int top, int right, int bottom) {
        // All four edges reach invoke as boxed Integer values.
        invoke(mediaView, left, top, right, bottom);
    }
}
