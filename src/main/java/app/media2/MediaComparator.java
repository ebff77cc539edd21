/*
 * Orders MediaInfo2 items by one of three time keys, in either direction, with null items placed
 * last. The constructor picks the matching comparison from MediaComparators by the SortKey's
 * ordinal. For any direction other than ascending it wraps that function in WrappedFunction.
 * compare itself only handles nulls and delegates to the stored function. DEFAULT_SORT orders by
 * taken time, descending.
 */
package app.media2;

import app.core.WrappedFunction;

import java.util.Comparator;

public final class MediaComparator implements Comparator {

    public static final MediaComparators HELPERS = new MediaComparators();
    public static final MediaComparator DEFAULT_SORT = new MediaComparator(SortKey.TAKEN_TIME, SortOrder.DESCENDING);
    public final SortKey sortKey;
    public final SortOrder sortDirection;
    public final kotlin.jvm.functions.Function2 comparator;

    public MediaComparator(SortKey sortKey, SortOrder sortDirection) {
        app.protobuf.Preconditions.g(sortKey, "sortKey");
        app.protobuf.Preconditions.g(sortDirection, "sortDirection");
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
        kotlin.jvm.functions.Function2 asc;
        // Ordinal 0 compares by expiration time, 1 by last-modified time and 2 by taken time. Any
        // other ordinal throws NoWhenBranchMatchedException, so the SortKey order and this switch
        // must stay in step.
        switch (sortKey.ordinal()) {
            case 0: {
                asc = new MediaOperation(2, HELPERS, MediaComparators.class, "compareByExpirationTime", "compareByExpirationTime(Lcom/taltato/gallery/media/MediaInfo;Lcom/taltato/gallery/media/MediaInfo;)I", 1);
                break;
            }
            case 1: {
                asc = new MediaOperation(2, HELPERS, MediaComparators.class, "compareByLastModifiedTime", "compareByLastModifiedTime(Lcom/taltato/gallery/media/MediaInfo;Lcom/taltato/gallery/media/MediaInfo;)I", 2);
                break;
            }
            case 2: {
                asc = new MediaOperation(2, HELPERS, MediaComparators.class, "compareByTakenTime", "compareByTakenTime(Lcom/taltato/gallery/media/MediaInfo;Lcom/taltato/gallery/media/MediaInfo;)I", 3);
                break;
            }
            default: {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(asc, 2);
        if (this.sortDirection != SortOrder.ASCENDING) {
            asc = new WrappedFunction(6, asc);
        }
        this.comparator = asc;
    }

    @Override
    public final int compare(Object first, Object second) {
        MediaInfo2 mediaInfo1 = (MediaInfo2) first;
        MediaInfo2 mediaInfo2 = (MediaInfo2) second;
        // Nulls are handled before the stored function runs, so they sort last in both directions.
        // compare(null, x) is 1, compare(x, null) is -1 and two nulls compare as 0.
        if (mediaInfo1 == null) {
            return mediaInfo2 == null ? 0 : 1;
        } else if (mediaInfo2 == null) {
            return -1;
        }
        return ((Number) this.comparator.invoke(mediaInfo1, mediaInfo2)).intValue();
    }
}
