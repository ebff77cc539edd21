package app.media2;

import app.collection.ObservableList;

/**
 * The source list that several {@link ReadOnlyList} views share, with the number of views still
 * open on it; the last view to close clears the source.
 */
public final class SharedList {
    public ObservableList list;
    /**
     * Must match the number of views actually open, or the source is cleared too early or never.
     */
    public int refCount;
}
