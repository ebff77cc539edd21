/*
 * A ReadOnlyList built from an existing list or observable list that reports no cursor and no
 * source. Copying it wraps the snapshot in another snapshot.
 */
package app.gallery.filter;

import app.collection.ObservableList;
import app.media2.SortKey;
import app.media2.ReadOnlyList;
import app.media2.SortOrder;

public final class MediaSetSnapshot extends ReadOnlyList {

    public MediaSetSnapshot(ReadOnlyList source) {
        super(source);
    }

    @Override
    public final SortKey getCursor() {
        return null;
    }

    @Override
    public final SortOrder getSource() {
        return null;
    }

    public MediaSetSnapshot(ObservableList source) {
        super(source);
    }

    @Override
    public final ReadOnlyList copy() {
        return new MediaSetSnapshot(this);
    }

}
