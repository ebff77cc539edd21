/*
 * Exposes ArrayList with a public removeRange and extra constructors, some of which ignore their
 * arguments.
 */
package app.collection;

import java.util.ArrayList;
import java.util.Collection;

public final class PlainList<E> extends ArrayList<E> {

    public PlainList() {
    }

    public PlainList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }

    /**
     * Ignores both arguments and starts with ArrayList's default capacity.
     */
    public PlainList(int initialCapacity, int defaultsMask) {
    }

    /**
     * Only initialCapacity is used.
     */
    public PlainList(int initialCapacity, int defaultsMask, int marker) {
        super(initialCapacity);
    }

    public PlainList(Collection<? extends E> c) {
        super(c);
    }
}
