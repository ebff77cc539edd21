/*
 * Tracks the spanCount slots of one grid line, each holding the SpanItem that covers it or null,
 * so an item covering several columns can fill several slots. itemCount follows occupied slots
 * through setSpan, and getMaxHeight and findOldest return 0 or null at once when it is zero. size
 * is the difference of added and removed counters kept by callers, and lastPosition starts at -1.
 */
package app.gallery.ui;

import java.util.Arrays;

import app.util.StringFormatter;
import app.protobuf.Preconditions;

public final class SpanLookup {
    public final int spanCount;
    public final SpanItem[] spans;
    public int itemCount;
    public int lastPosition;
    public int removedCount;
    public int addedCount;

    public SpanLookup(int spanCount) {
        this.spanCount = spanCount;
        spans = new SpanItem[spanCount];
        // -1 means no position has been recorded yet.
        lastPosition = -1;
    }

    public final int size() {
        return addedCount - removedCount;
    }

    /**
     * Only the slot matching an item's own column is counted, so a multi-span item is
     * considered once.
     */
    public final int getMaxHeight() {
        // Relies on slots being written only through setSpan, which keeps itemCount in step with
        // them.
        if (itemCount == 0) {
            return 0;
        }

        int maxHeight = 0;

        for (int i = 0; i < spanCount; i++) {
            SpanItem spanWidth = spans[i];
            if (spanWidth != null) {
                // Example: an item at column 1 covering two columns fills slots 1 and 2, but only
                // slot 1 counts it.
                if (spanWidth.column == i) {
                    maxHeight = Math.max(maxHeight, spanWidth.height);
                }
            }
        }

        return maxHeight;
    }

    public final SpanItem findOldest() {
        if (itemCount == 0) {
            return null;
        }

        SpanItem oldest = null;

        for (int i = 0; i < spanCount; i++) {
            SpanItem span = spans[i];
            if (span != null) {
                // The strict comparison keeps the earlier slot when two slots hold equal
                // positions.
                if (oldest == null || oldest.position > span.position) {
                    oldest = span;
                }
            }
        }

        return oldest;
    }

    // itemCount follows the number of occupied slots
    public final void setSpan(int index, SpanItem span) {
        // Only a change between null and non-null moves the count; replacing one item with another
        // leaves it unchanged.
        if (spans[index] != null) {
            if (span == null) {
                itemCount--;
            }
        } else if (span != null) {
            itemCount++;
        }

        spans[index] = span;
    }

    @Override
    public final String toString() {
        int lastPosition = this.lastPosition;
        String arrays = Arrays.toString(spans);
        Preconditions.checkNotNullExpressionValue(arrays, "toString(...)");
        // An empty 3-slot lookup prints [LI=-1, C=[null, null, null]].
        return StringFormatter.appendAndBuild(new StringBuilder("[LI=").append(lastPosition).append(", C="), arrays, "]");
    }
}
