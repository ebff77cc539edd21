package functions;

import kotlin.jvm.functions.Function7;

/**
 * Told of a fling on the media: the media view, the fling velocities and whether the media is at
 * its left, top, right and bottom edge; answers whether it consumed the fling.
 */
public interface FlingOnEdgeOfMediaListener extends Function7<Object, Float, Float, Boolean, Boolean, Boolean, Boolean, Boolean> {

    default boolean onFlingOnEdge(Object mediaView, float velocityX, float velocityY, boolean atLeft, boolean atTop, boolean atRight, boolean atBottom) {
        // The Boolean from invoke is unboxed here, so an implementation that returns null throws
        // NullPointerException.
        return invoke(mediaView, velocityX, velocityY, atLeft, atTop, atRight, atBottom);
    }
}
