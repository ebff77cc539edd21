/*
 * Two-way cursor over an ImmutableList that reads through get and rejects set and add. index is
 * the position next() would return, and the size is fixed when the iterator is made.
 */
package app.util;

import app.modules.BaseIterator;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator extends BaseIterator implements ListIterator {
    public final int size;
    public int index;
    public final ImmutableList list;

    /**
     * Any index from 0 to size inclusive is accepted; 0 starts before the first element.
     */
    public ImmutableListIterator(ImmutableList list, int index) {
        super(1);
        int size = list.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(IndexChecks.positionIndexMessage("index", index, size));
        }
        this.size = size;
        this.index = index;
        this.list = list;
    }

    public Object getElement(int index) {
        return this.list.get(index);
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Returns element i and leaves index at i + 1, so three next() calls from 0 on a 3-element
        // list end with hasNext false.
        int i = this.index;
        this.index = i + 1;
        return getElement(i);
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Steps back first and then reads, so previous() from index 3 returns element 2 and leaves
        // index at 2.
        int i = this.index - 1;
        this.index = i;
        return getElement(i);
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }
}
