/*
 * Abstract read-only Set base that gives its subclasses the equality and hash rules of the Set
 * contract.
 */
package app.util;

import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableSet extends ArrayBackedCollection implements Set {
    /**
     * Transient, so it is not written when the set is serialized.
     */
    public transient ImmutableList asList;

    public ImmutableSet() {
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof Set) {
            // Equal when the sizes match and this set contains every element of the other; a
            // NullPointerException or ClassCastException from containsAll counts as not equal.
            try {
                if (size() == ((Set) object).size()) {
                    if (containsAll((Set) object)) {
                        return true;
                    }
                    return false;
                }
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Iterator iterator = iterator();
        int sum = 0;
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // Sums element hashes with null as zero, so element order does not change the result.
            sum += element != null ? element.hashCode() : 0;
        }
        return sum;
    }
}
