/*
 * A read-only list over another list that also carries a SortKey and a SortOrder, exposed through
 * getCursor and getSource. When it is built from a plain MediaList, the caller supplies both
 * values. When it is built from another WrappedMediaList, both are taken over from that list, so a
 * chain of wrappers shares the same pair.
 */
package app.media2;

import app.collection.MediaList;
import app.protobuf.Preconditions;

public abstract class WrappedMediaList extends ReadOnlyList {
    public final SortKey sortSource;
    public final SortOrder filterSource;

    @Override // app.media2.ReadOnlyList
    public final SortOrder getSource() {
        return this.filterSource;
    }

    @Override // app.media2.ReadOnlyList
    public final SortKey getCursor() {
        return this.sortSource;
    }

    public WrappedMediaList(MediaList wrappedList, SortOrder filterSource, SortKey sortSource) {
        super(Preconditions.checkNotNull(wrappedList, "wrappedList"));
        this.sortSource = sortSource;
        this.filterSource = filterSource;
    }

    public WrappedMediaList(WrappedMediaList sourceList) {
        // The source wrapper itself becomes the wrapped list, and its two values are reused rather
        // than passed in.
        super(Preconditions.checkNotNull(sourceList, "sourceList"));
        this.sortSource = sourceList.sortSource;
        this.filterSource = sourceList.filterSource;
    }
}
