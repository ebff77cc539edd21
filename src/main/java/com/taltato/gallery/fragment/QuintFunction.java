package com.taltato.gallery.fragment;

/**
 * A callback of five arguments whose last two are numbers: the media view holder's layout relay
 * (four ints) and its drag-scroll relay (two motion events and two float distances).
 */
public interface QuintFunction {
    Object invoke(Object o1, Object o2, Object o3, Number o4, Number o5);

    /** The drag-scroll relay under the name the page's gesture listener calls it. */
    default Object onScroll(Object holder, Object downEvent, Object moveEvent, Number distanceX, Number distanceY) {
        // Passes the arguments on in the same order and returns whatever invoke returns.
        return invoke(holder, downEvent, moveEvent, distanceX, distanceY);
    }
}
