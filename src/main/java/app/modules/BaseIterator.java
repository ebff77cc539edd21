package app.modules;

import java.util.Iterator;

/**
 * Base of the read-only iterators: remove always throws UnsupportedOperationException. kind tells
 * the subclasses apart.
 */
public abstract class BaseIterator implements Iterator {

    public final int kind;

    protected BaseIterator(int kind) {
        this.kind = kind;
    }

    /**
     * Final, so no subclass can make one of these iterators modify its source.
     */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
