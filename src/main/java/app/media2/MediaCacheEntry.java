/*
 * ReadOnlyList subclass that reports no cursor and no source ordering, because getCursor and
 * getSource both return null. copy goes through the copy constructor, and a lazily built
 * emptyCache is kept as a shared static.
 */
package app.media2;

import app.collection.ObservableList;
import app.core.ResourceFactory;
import app.lazy.LazyPreferences;

public final class MediaCacheEntry extends ReadOnlyList {

    @Override
    public final SortKey getCursor() {
        return null;
    }

    @Override
    public final SortOrder getSource() {
        return null;
    }

    public static final LazyPreferences emptyCache = new LazyPreferences(new ResourceFactory(9));

    public MediaCacheEntry(ObservableList sharedListSource) {
        super(sharedListSource);
    }

    public MediaCacheEntry(ReadOnlyList copy) {
        super(copy);
    }

    @Override
    public final ReadOnlyList copy() {
        return new MediaCacheEntry(this);
    }
}
