/*
 * Read-only base for collections over an array: every mutator is final and throws
 * UnsupportedOperationException, and subclasses supply size() and copyElements. toArray fills the
 * caller's array or a new one through copyElements. When the caller's array is too small and
 * getBackingArray() returns non-null, it copies the range from getStartIndex() to getEndIndex()
 * directly instead. The index getters throw by default, so a subclass that returns a backing array
 * must override both.
 */
package app.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class ArrayBackedCollection extends AbstractCollection implements Serializable {
    /**
     * Shared zero-length array that toArray() passes as the type template; for an empty collection
     * toArray() returns this same instance, since 0 == 0 selects it as the result.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public final boolean add(Object arg) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(Collection arg) {
        throw new UnsupportedOperationException();
    }

    /**
     * Must write the elements into target from index 0; toArray calls it only with an array at
     * least size() long and ignores the returned int.
     */
    public abstract int copyElements(Object[] target);

    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public int getEndIndex() {
        throw new UnsupportedOperationException();
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException();
    }

    /**
     * Null means there is no direct array, so toArray allocates and falls back to copyElements.
     */
    public Object[] getBackingArray() {
        return null;
    }

    public final boolean remove(Object arg) {
        throw new UnsupportedOperationException();
    }

    public final boolean removeAll(Collection arg) {
        throw new UnsupportedOperationException();
    }

    public final boolean retainAll(Collection arg) {
        throw new UnsupportedOperationException();
    }

    public final Object[] toArray() {
        return toArray(ArrayBackedCollection.EMPTY_ARRAY);
    }

    public final Object[] toArray(Object[] array) {
        // A null array throws NullPointerException here, before size() is read.
        array.getClass();
        int sz = this.size();
        Object[] result;
        int arLen = array.length;
        if(arLen < sz) {
            // Fast path: the result has endIndex - startIndex slots and the runtime type of the
            // given array, and copyElements is skipped.
            Object[] arr = this.getBackingArray();
            if(arr != null) {
                int startIndex = this.getStartIndex();
                int endIndex = this.getEndIndex();
                return Arrays.copyOfRange(arr, startIndex, endIndex, array.getClass());
            }

            // New array of the argument's component type, e.g. a String[0] argument yields a
            // String[size()].
            result = (Object[]) Array.newInstance(array.getClass().getComponentType(), sz);
        }
        else {
            if (arLen > sz) {
                // Marks where the elements end: copying 3 elements into a length-5 array nulls
                // slot 3 and leaves slot 4 as it was.
                array[sz] = null;
            }

            result = array;
        }

        this.copyElements(result);
        return result;
    }
}
