/*
 * A mutable snapshot of a view, holding its mode, timestamp, count, three marker items and an item
 * list, and compared by value.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;
import app.media2.MediaInfoDefaults;

import java.util.ArrayList;

import app.protobuf.Preconditions;

public final class ViewState {
    public int count;
    public MediaInfo2 focusItem;
    public final ArrayList items;
    /**
     * Not part of equals or hashCode.
     */
    public long revision;
    public MediaInfo2 selectedItem;
    public long timestamp;
    public MediaInfo2 anchorItem;
    public ViewMode2 viewMode;

    public ViewState(ViewMode2 viewMode) {
        Preconditions.checkNotNullParameter(viewMode, "viewMode");
        this.viewMode = viewMode;
        this.timestamp = 0L;
        // The three marker items start at EMPTY_INFO rather than null.
        this.anchorItem = MediaInfoDefaults.EMPTY_INFO;
        this.focusItem = MediaInfoDefaults.EMPTY_INFO;
        this.selectedItem = MediaInfoDefaults.EMPTY_INFO;
        this.items = new ArrayList();
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument fails instanceof and returns false.
        if (!(obj instanceof ViewState)) {
            return false;
        }
        ViewState viewState = (ViewState) obj;
        if (this.viewMode != viewState.viewMode) {
            return false;
        }
        long j = this.timestamp;
        long j2 = viewState.timestamp;
        if (j != j2) {
            return false;
        }
        return this.count == viewState.count && Preconditions.areEqual(this.focusItem, viewState.focusItem) && Preconditions.areEqual(this.anchorItem, viewState.anchorItem) && Preconditions.areEqual(this.selectedItem, viewState.selectedItem) && Preconditions.areEqual(this.items, viewState.items);
    }

    @Override
    public final int hashCode() {
        // Uses only the low 31 bits of timestamp, which equals already requires to match, so equal
        // states get equal hashes; a timestamp of -1 gives 2147483647.
        return (int) (this.timestamp & 0x7fffffffL);
    }
}
