/*
 * Abstract read-only List on top of ArrayBackedCollection whose searching, equality, hashing,
 * copying, sub-views and iteration are all built from size() and get(). Every mutator throws
 * UnsupportedOperationException. Sub-ranges become ImmutableSubList views, except that the full
 * range returns this list and an empty range returns ArrayImmutableList.EMPTY.
 */
package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ArrayBackedCollection implements List, RandomAccess {
    public static final ImmutableListIterator EMPTY_ITERATOR;

    static {
        // One iterator over the empty list is shared by every empty list, since it has no elements
        // to move across.
        EMPTY_ITERATOR = new ImmutableListIterator(ArrayImmutableList.EMPTY, 0);
    }

    @Override
    public final void add(int index, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof List) {
                List list = (List) obj;
                int size = size();
                if (size == list.size()) {
                    // Random-access lists are compared index by index; other lists are walked with
                    // iterators, and the final hasNext check rejects an argument whose iterator
                    // yields more elements than this list.
                    if (list instanceof RandomAccess) {
                        for (int i = 0; i < size; i++) {
                            Object element = get(i);
                            Object other = list.get(i);
                            // Elements match when they are the same reference, which covers two
                            // nulls, or when equals holds; a null here against a non-null other
                            // fails.
                            if (element != other && (element == null || !element.equals(other))) {
                                return false;
                            }
                        }
                        return true;
                    }
                    ImmutableListIterator listIterator = listIterator(0);
                    Iterator it = list.iterator();
                    while (listIterator.hasNext()) {
                        if (!it.hasNext()) {
                            return false;
                        }
                        Object element = listIterator.next();
                        Object other = it.next();
                        if (element != other && (element == null || !element.equals(other))) {
                            return false;
                        }
                    }
                    return !it.hasNext();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int indexOf(Object obj) {
        // A null argument is never found, so -1 comes back even if the list holds null.
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes elements from target[0] onward and returns their count; target needs at least size()
     * slots or the store throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int copyElements(Object[] target) {
        int size = size();
        for (int i = 0; i < size; i++) {
            target[i] = get(i);
        }
        return size;
    }

    @Override
    public final Object set(int i, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableList subList(int i, int i2) {
        IndexChecks.checkPositionIndexes(i, i2, size());
        int i3 = i2 - i;
        int size = size();
        // On a 5-element list, subList(0, 5) returns this, subList(2, 2) returns the shared empty
        // list, and subList(1, 4) makes a view with offset 1 and length 3.
        if (i3 == size) {
            return this;
        }
        if (i3 == 0) {
            return ArrayImmutableList.EMPTY;
        }
        return new ImmutableSubList(this, i, i3);
    }

    @Override
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            // Starts at 1 and folds each element in as h * 31 + hash, the formula the List
            // contract gives, so equal lists of other classes hash alike.
            i = (i * 31) + get(i2).hashCode();
        }
        return i;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final ImmutableListIterator listIterator(int i) {
        int size = size();
        if (i < 0 || i > size) {
            throw new IndexOutOfBoundsException(IndexChecks.positionIndexMessage("index", i, size));
        }
        // The index may equal size, which puts the cursor after the last element; empty lists get
        // the shared EMPTY_ITERATOR.
        return isEmpty() ? EMPTY_ITERATOR : new ImmutableListIterator(this, i);
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }
}
