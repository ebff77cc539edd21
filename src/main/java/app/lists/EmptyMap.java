package app.lists;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The shared read-only empty map, used for media items without attributes or extras.
 */
public final class EmptyMap extends AbstractMap implements Serializable {
    public static final EmptyMap INSTANCE = new EmptyMap();

    private EmptyMap() {
    }

    /**
     * Read-only because AbstractMap.put throws UnsupportedOperationException and the entry set is
     * empty.
     */
    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }

    /**
     * Deserializing yields the shared INSTANCE, keeping it the only instance.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
