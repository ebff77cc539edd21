/*
 * Holds the state for sorting media under one view mode: a comparator that orders string keys by
 * their sets in keyBuffers, a label function chosen by the mode's ordinal, and a MediaList ordered
 * by the caller's timestamp function.
 */
package app.gallery.filter;

import app.entry.callbacks.FragmentActionFunction;

import app.collection.MediaList;

import app.errors.IllegalStateHandler;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;

public final class ViewModeSorter {
    /**
     * A scratch list that AddressLineExtractor empties and refills on every call.
     */
    public final ArrayList addressLines;
    public final SortComparator comparator;
    public final MediaList sortedCache;
    public final Function1 timestampGetter;
    public final ViewMode2 viewMode;
    public final long solTimestamp;
    public final HashMap keyBuffers;
    /** keyBuffers and solTimestamp under the names that other callers use. */
    public final HashMap keyCounts;
    public final long anchorTime;

    public ViewModeSorter(ViewMode2 viewMode, long solTimestamp, Function1 mediaTimestampGetter) {
        Function1 addressGetor;
        Preconditions.checkNotNullParameter(viewMode, "viewMode");
        Preconditions.checkNotNullParameter(mediaTimestampGetter, "mediaTimestampGetter");
        this.viewMode = viewMode;
        this.solTimestamp = solTimestamp;
        this.anchorTime = solTimestamp;
        this.addressLines = new ArrayList();
        // The comparator reads keyBuffers only when compare runs, so it can be created before that
        // map exists, because no comparison happens inside the constructor.
        this.comparator = new SortComparator(0, this);
        // Ordinals 4 and 5 take address level 3, 6 and 7 take level 2, and 8 takes level 1;
        // ordinals 0 to 3 use FragmentActionFunction(8), and any other ordinal throws.
        switch (viewMode.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
                addressGetor = new FragmentActionFunction(8);
                break;
            case 4:
            case 5:
                addressGetor = new AddressLineExtractor(this, 0);
                break;
            case 6:
            case 7:
                addressGetor = new AddressLineExtractor(this, 1);
                break;
            case 8:
                addressGetor = new AddressLineExtractor(this, 2);
                break;
            default:
                throw new IllegalStateHandler(0);
        }
        this.timestampGetter = addressGetor;
        // Media in this list are ordered through compareByTimeThenKey, using mediaTimestampGetter
        // for the times.
        this.sortedCache = new MediaList(new SortComparator(1, mediaTimestampGetter));
        this.keyBuffers = new HashMap();
        this.keyCounts = this.keyBuffers;
    }
}
