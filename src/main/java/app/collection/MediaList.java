package app.collection;

import java.util.Collection;
import java.util.Comparator;

import app.protobuf.Preconditions;

/**
 * Observable list kept in the order of its comparator: items added through add go to their sorted
 * place, after the items that compare equal to them. Every change is dispatched as the
 * ObservableList changes are.
 */
public final class MediaList extends ObservableList {
    public final Comparator comparator;

    public MediaList(Comparator comparator) {
        Preconditions.checkNotNull(comparator, "comparator");
        this.comparator = comparator;
    }

    /**
     * Starts with the given items in sorted order.
     */
    public MediaList(Comparator comparator, Collection items) {
        Preconditions.checkNotNull(comparator, "comparator");
        this.comparator = comparator;
        for (Object item : items) {
            // Each item goes after those that compare equal, so equal items keep the collection's
            // order. Duplicates are not refused here, unlike in add.
            this.items.add(insertionIndex(item, -1), item);
        }
    }

    /**
     * Index where item goes, after the items that compare equal to it; the element at skip (or none
     * for -1) is treated as absent, and the index is then one the list has after removing it.
     */
    private int insertionIndex(Object item, int skip) {
        int low = 0;
        // With skip, the search runs over size - 1 positions, and those at or past skip read one
        // further on: in [a, b, c] with skip 1, positions 0 and 1 read a and c.
        int high = items.size() - (skip >= 0 ? 1 : 0);
        while (low < high) {
            int middle = (low + high) >>> 1;
            Object element = items.get(skip >= 0 && middle >= skip ? middle + 1 : middle);
            // Stepping past equal elements gives the upper bound: in [1, 2, 2, 3], item 2 gives 3.
            if (comparator.compare(element, item) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    /**
     * Index of item: searched among the items that compare equal to it, and through the whole list
     * when the order does not find it; -1 when absent.
     */
    public final int indexOfItem(Object item) {
        int high = insertionIndex(item, -1) - 1;
        // Walks back over the run of items that compare equal and matches them by equals.
        for (int i = high; i >= 0 && comparator.compare(items.get(i), item) == 0; i--) {
            if (Preconditions.areEqual(items.get(i), item)) {
                return i;
            }
        }
        // The linear scan still finds an item that is not at its sorted place.
        return items.indexOf(item);
    }

    /**
     * Adds item at its sorted place; an item already in the list is not added again.
     */
    @Override
    public boolean add(Object item) {
        // Items equal by equals are refused, at the cost of a search per add.
        if (indexOfItem(item) >= 0) {
            return false;
        }
        add(insertionIndex(item, -1), item);
        return true;
    }

    @Override
    public boolean contains(Object item) {
        return indexOfItem(item) >= 0;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOfItem(item);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    /**
     * Puts newItem in the place of oldItem, or returns false when oldItem is not in the list. An
     * item that keeps its order is set in place; otherwise, with move it is moved to its new place
     * (so that views keep it as the same row), else removed and added again.
     */
    public boolean replace(Object oldItem, Object newItem, boolean move) {
        int index = indexOfItem(oldItem);
        if (index < 0) {
            return false;
        }
        // target is taken as if oldItem were gone, so it stays valid after removeAt. Example: in
        // [1, 3, 5], replacing 3 by 6 searches [1, 5], gets 2 and ends as [1, 5, 6].
        int target = insertionIndex(newItem, index);
        if (target == index) {
            set(index, newItem);
        } else if (move) {
            set(index, newItem);
            // The content is set before the move, so the same row moves with its new content.
            move(index, target);
        } else {
            removeAt(index);
            add(target, newItem);
        }
        return true;
    }

    public boolean replaceItem(Object oldItem, Object newItem, boolean move) {
        return replace(oldItem, newItem, move);
    }

    public boolean replaceOne(Object oldItem, Object newItem, boolean move) {
        return replace(oldItem, newItem, move);
    }

    /**
     * Adds every item at its sorted place; false when some item was in the list already. sorted
     * only tells that the items come in this list's order, and the result is the same either way.
     */
    public boolean addAllOf(Collection newItems, boolean sorted) {
        boolean all = true;
        for (Object item : newItems) {
            // &= does not short-circuit, so every item is tried after a false.
            all &= add(item);
        }
        return all;
    }

    /**
     * Removes every item; false when some item was not in the list.
     */
    public boolean removeAllOf(Collection oldItems, boolean sorted) {
        boolean all = true;
        for (Object item : oldItems) {
            all &= remove(item);
        }
        return all;
    }

    public void addItems(Collection newItems, boolean sorted) {
        addAllOf(newItems, sorted);
    }

    public void removeItems(Collection oldItems, boolean sorted) {
        removeAllOf(oldItems, sorted);
    }
}
