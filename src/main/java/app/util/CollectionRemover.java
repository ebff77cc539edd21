/*
 * Removes from the first collection every element found in the second and reports whether the
 * first one changed.
 */
package app.util;

import com.google.common.collect.Multiset;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class CollectionRemover {
    public static boolean removeAll(final Collection protoCollection, Collection iterator) {
        // getClass() throws NullPointerException on a null argument before anything is removed.
        iterator.getClass();
        if (iterator instanceof Multiset) {
            // A Multiset is reduced to its distinct elements, so each value is tested once.
            iterator = ((Multiset)iterator).elementSet();
        }
        // When the argument is a Set larger than the target, walking the target and asking
        // contains on the set takes fewer steps; otherwise each argument element is passed to
        // remove.
        if (iterator instanceof Set && iterator.size() > protoCollection.size()) {
            boolean b = false;
            final Iterator iterator2 = protoCollection.iterator();
            iterator.getClass();
            while (iterator2.hasNext()) {
                if (iterator.contains(iterator2.next())) {
                    iterator2.remove();
                    b = true;
                }
            }
            return b;
        }
        boolean b2 = false;
        final Iterator iterator3 = iterator.iterator();
        while (iterator3.hasNext()) {
            b2 |= protoCollection.remove(iterator3.next());
        }
        return b2;
    }
}
