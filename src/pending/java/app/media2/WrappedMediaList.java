package app.media2;

import app.collection.MediaList;
import app.protobuf.Preconditions;

/**
 * Read-only view of a list that exposes its filter and sort sources.
 */
public abstract class WrappedMediaList extends ReadOnlyList {
    public final MediaFilter2 sortSource;
    public final SortOrder filterSource;

    @Override // app.media2.ReadOnlyList
    public final SortOrder getFilterSource() {
        return this.filterSource;
    }

    @Override // app.media2.ReadOnlyList
    public final MediaFilter2 getSortSource() {
        return this.sortSource;
    }

    public WrappedMediaList(MediaList wrappedList, SortOrder filterSource, MediaFilter2 sortSource) {
        Preconditions.checkParameter(wrappedList, "wrappedList");
        super(wrappedList);
        this.sortSource = sortSource;
        this.filterSource = filterSource;
    }

    public WrappedMediaList(MediaListHandle sourceList) {
        Preconditions.checkParameter(sourceList, "sourceList");
        super(sourceList);
        // When built from a handle, both sources are copied from that handle.
        this.sortSource = sourceList.sortSource;
        this.filterSource = sourceList.filterSource;
    }
}
