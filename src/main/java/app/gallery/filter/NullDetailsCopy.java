/*
 * ReadOnlyList view whose cursor and source are always null; the wrapped list is handed to the
 * ReadOnlyList constructor.
 */
package app.gallery.filter;

import app.collection.ObservableList;

import app.media2.SortKey;
import app.media2.ReadOnlyList;
import app.media2.SortOrder;

public final class NullDetailsCopy extends ReadOnlyList {
    public NullDetailsCopy(ReadOnlyList readOnlyList) {
        super(readOnlyList);
    }

    public NullDetailsCopy(ObservableList observableList) {
        super(observableList);
    }

    @Override
    public final SortKey getCursor() {
        return null;
    }

    @Override
    public final SortOrder getSource() {
        return null;
    }

    @Override
    public final ReadOnlyList copy() {
        // Copies wrap this instance, so they keep the null cursor and source.
        return new NullDetailsCopy(this);
    }
}
