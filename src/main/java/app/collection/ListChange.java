/*
 * Immutable record of one list change: its kind, old and new index, and element count.
 * ObservableList passes -1 for an index that does not apply.
 */
package app.collection;

import app.event.ListChangeInfo;

public final class ListChange extends ListChangeInfo {

    public final ItemChange type;
    public final int oldIndex;
    public final int newIndex;
    public final int count;

    public ListChange(ItemChange type, int oldIndex, int newIndex, int count) {
        this.type = type;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.count = count;
    }
}
