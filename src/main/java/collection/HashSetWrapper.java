package collection;

import java.util.Collection;
import java.util.HashSet;

/**
 * Hash set that may start from the elements of another collection; a null collection gives an
 * empty set.
 */
public final class HashSetWrapper extends HashSet {
    public HashSetWrapper(Collection initial) {
        super();
        if (initial != null) {
            addAll(initial);
        }
    }
}
