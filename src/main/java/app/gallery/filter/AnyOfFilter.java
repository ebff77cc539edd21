/*
 * Combines several media filters with a logical OR. accept runs each child filter in array order
 * and passes if any child passes. Equality and hashing compare the child array element by element.
 */
package app.gallery.filter;

import app.collection.PlainList;
import app.protobuf.Preconditions;
import app.media2.MediaInfo2;

import java.util.ArrayList;
import java.util.Arrays;

public final class AnyOfFilter extends MediaFilter {
    public final MediaFilter[] filters;

    public AnyOfFilter(ArrayList filters) {
        this.filters = (MediaFilter[]) filters.toArray(new MediaFilter[0]);
    }

    @Override
    public final boolean accept(MediaInfo2 mediaInfo, PlainList collector) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        boolean accepted = false;
        for (MediaFilter filter : filters) {
            // Uses |= rather than || so every child still runs after a match and can add its keys
            // to the collector; an empty array leaves the result false.
            accepted |= filter.accept(mediaInfo, collector);
        }
        return accepted;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof AnyOfFilter && Arrays.equals(((AnyOfFilter) other).filters, filters);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(filters);
    }

}
