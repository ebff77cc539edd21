package app.lists;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The shared read-only empty set, used as the default value of set-typed fields and properties.
 */
public final class EmptySceneSet extends AbstractSet implements Serializable {
    public static final EmptySceneSet INSTANCE = new EmptySceneSet();

    private EmptySceneSet() {
    }

    @Override
    public Iterator iterator() {
        // AbstractSet.add throws UnsupportedOperationException, so the set stays empty.
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        // Answers 0 directly instead of counting through the iterator.
        return 0;
    }

    private Object readResolve() {
        // Deserializing yields the shared INSTANCE, keeping it the only instance. Equality still
        // follows AbstractSet, so it equals any empty set.
        return INSTANCE;
    }
}
