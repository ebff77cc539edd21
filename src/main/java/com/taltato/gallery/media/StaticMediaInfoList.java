package com.taltato.gallery.media;

import app.collection.MediaList;
import app.collection.ObservableList;
import app.media2.MediaComparator;
import app.media2.ReadOnlyList;
import app.media2.SortKey;
import app.media2.SortOrder;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Read-only media list over a fixed list that no media set feeds, such as the empty list handed out
 * for an unknown media set. It reports the default order, newest taken first.
 */
public final class StaticMediaInfoList extends ReadOnlyList {
    /** One shared empty list; each caller gets its own view of it. */
    public static final Lazy EMPTY_ITEMS = LazyKt.lazy(() -> new StaticMediaInfoList(new MediaList(MediaComparator.DEFAULT_SORT)));

    /**
     * The items are used in the order they come; nothing here checks them against the order that
     * getCursor and getSource report.
     */
    public StaticMediaInfoList(ObservableList items) {
        super(items);
    }

    /** Another view over the same items as the given list. */
    public StaticMediaInfoList(ReadOnlyList items) {
        super(items);
    }

    @Override
    public ReadOnlyList copy() {
        return new StaticMediaInfoList(this);
    }

    /**
     * The key and order are fixed whatever the items hold, so any list given here must already be
     * newest taken first for the two to agree.
     */
    @Override
    public SortKey getCursor() {
        return SortKey.TAKEN_TIME;
    }

    @Override
    public SortOrder getSource() {
        return SortOrder.DESCENDING;
    }
}
