/*
 * Keeps a list of elements in the order of a comparator, which also decides equality: an element
 * is added only if no comparator-equal element is already stored, and lookups, removal and
 * replacement use binary search instead of scanning. Bulk adds and removals sort their input and
 * merge it with the stored items in one pass, inserting or deleting whole runs at once. Changes
 * made by this class's methods run with a shared modifying flag set, so a second change started
 * before the first one finishes throws ConcurrentModificationException.
 */
package app.collection;

import app.media2.MediaComparator;
import app.protobuf.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class AlbumSet extends ObservableList {
    /**
     * Defines both the sort order and when two elements count as the same; compare returning 0 is
     * treated as a match throughout this class.
     */
    public final Comparator comparator;
    /**
     * True while one of this class's changes is in progress; each change checks it first and
     * throws if it is already set, and each clears it in a finally block so a failed change does
     * not leave the list locked.
     */
    public boolean modifying;

    // Returns a copy of the given elements, sorted with the comparator.
    private static List sortedCopy(MediaComparator comparator, Collection collection) {
        List list;
        if (collection instanceof Collection) {
            // Zero or one elements need no sorting, so they are copied directly.
            if (collection.size() <= 1) {
                list = CollectionsKt.toList(collection);
            } else {
                // Sorting an array copy leaves the caller's collection in its own order;
                // Arrays.asList then wraps that array.
                Object[] array = collection.toArray(new Object[0]);
                if (array.length > 1) {
                    Arrays.sort(array, comparator);
                }
                list = Arrays.asList(array);
            }
        } else {
            if (collection instanceof Collection) {
                list = CollectionsKt.toMutableList(collection);
            } else {
                list = new ArrayList();
                CollectionsKt.toCollection(collection, list);
            }
            CollectionsKt.sortWith(list, comparator);
        }
        return list;
    }

    public AlbumSet(Comparator comparator) {
        Preconditions.checkNotNullParameter(comparator, "comparator");
        this.comparator = comparator;
    }

    /**
     * The initial elements are sorted before the superclass receives them, so the items start in
     * comparator order; sortedCopy does not drop comparator-equal elements.
     */
    public AlbumSet(MediaComparator comparator, Collection collection) {
        super(sortedCopy(comparator, collection));
        this.comparator = comparator;
    }

    /**
     * Adds the elements that are not already present, merging them into place; sorted=true means
     * the input is already in comparator order, so the sort is skipped. Returns true only if every
     * input element was inserted, and false if any was skipped for matching a stored item or an
     * earlier input element, or if elements is empty.
     */
    public final boolean addAllSorted(Collection elements, boolean sorted) {
        Preconditions.checkNotNullParameter(elements, "elements");
        int size = elements.size();
        if (size == 0) {
            return false;
        }
        // A single element goes through add, which does its own binary search.
        if (size == 1) {
            return this.add(CollectionsKt.first((Iterable) elements));
        }
        Comparator comparator = this.comparator;
        List list;
        // Unsorted input is sorted in a new PlainList built from elements.
        if (!sorted) {
            list = new PlainList(elements);
            CollectionsKt.sortWith(list, comparator);
        } else if (elements instanceof List) {
            list = (List) elements;
        } else {
            list = CollectionsKt.toList((Iterable) elements);
        }
        int count = list.size();
        PlainList items = this.items;
        int itemCount = items.size();
        // index walks the input and insertIndex walks the stored items, growing as elements are
        // inserted before it; the input run [pendingStart, index) holds elements waiting to be
        // inserted before items[insertIndex], and itemCount follows the items' size as insertions
        // happen.
        int index = 0;
        int insertIndex = 0;
        int pendingStart = 0;
        boolean allAdded = true;
        // Merge the sorted input into the items, inserting runs of new elements at once
        // and skipping elements that are already present or duplicated in the input.
        while (index < count && insertIndex < itemCount) {
            // An input element equal to its predecessor is a duplicate: the pending run, which
            // ends with that predecessor, is inserted, and the duplicate itself is skipped by the
            // extra index++.
            if (index > 0 && comparator.compare(list.get(index), list.get(index - 1)) == 0) {
                int pending = index - pendingStart;
                if (pending != 0) {
                    if (pending != 1) {
                        if (this.modifying) {
                            throw new ConcurrentModificationException("Cannot modify list during another modification.");
                        }
                        this.modifying = true;
                        try {
                            this.addAll(insertIndex, (Collection) CollectionsKt.slice(list, Preconditions.until(pendingStart, index)));
                        }
                        finally {
                            this.modifying = false;
                        }
                        index++;
                        insertIndex += pending;
                        itemCount += pending;
                    } else {
                        if (this.modifying) {
                            throw new ConcurrentModificationException("Cannot modify list during another modification.");
                        }
                        this.modifying = true;
                        try {
                            this.add(insertIndex, list.get(pendingStart));
                        }
                        finally {
                            this.modifying = false;
                        }
                        index++;
                        insertIndex++;
                        itemCount++;
                    }
                } else {
                    index++;
                }
                pendingStart = index;
                allAdded = false;
                continue;
            }
            int compare = comparator.compare(list.get(index), items.get(insertIndex));
            // An input element smaller than the current item belongs before it, so it only extends
            // the pending run.
            if (compare < 0) {
                index++;
                continue;
            }
            // Otherwise the run is inserted before the current item, and insertIndex moves past
            // both the inserted run and that item, hence pending + 1 and += 2.
            int pending = index - pendingStart;
            if (pending != 0) {
                if (pending != 1) {
                    if (this.modifying) {
                        throw new ConcurrentModificationException("Cannot modify list during another modification.");
                    }
                    this.modifying = true;
                    try {
                        this.addAll(insertIndex, (Collection) CollectionsKt.slice(list, Preconditions.until(pendingStart, index)));
                    }
                    finally {
                        this.modifying = false;
                    }
                    itemCount += pending;
                    insertIndex += pending + 1;
                } else {
                    if (this.modifying) {
                        throw new ConcurrentModificationException("Cannot modify list during another modification.");
                    }
                    this.modifying = true;
                    try {
                        this.add(insertIndex, list.get(pendingStart));
                    }
                    finally {
                        this.modifying = false;
                    }
                    insertIndex += 2;
                    itemCount++;
                }
                pendingStart = index;
            } else {
                insertIndex++;
            }
            // A match means the element is already stored, so it is skipped; insertIndex has
            // already passed the matching item. Example: items [2,5] and input [1,3,3,5,7] insert
            // 1, then insert 3 and skip the second 3, skip 5 here, and leave 7 for the tail,
            // giving [1,2,3,5,7] and a result of false.
            if (compare == 0) {
                pendingStart++;
                index++;
                allAdded = false;
            }
        }
        // Either the items ran out or the input ended inside a pending run: everything from
        // pendingStart on goes at insertIndex, but duplicates inside that tail must still be
        // dropped.
        if (pendingStart < count) {
            // Starting at 1 or later keeps next - 1 a valid index for the duplicate check.
            int next = Math.max(pendingStart, 1);
            while (next < count) {
                if (comparator.compare(list.get(next), list.get(next - 1)) == 0) {
                    int pending = next - pendingStart;
                    if (pending != 0) {
                        if (pending != 1) {
                            if (this.modifying) {
                                throw new ConcurrentModificationException("Cannot modify list during another modification.");
                            }
                            this.modifying = true;
                            try {
                                this.addAll(insertIndex, (Collection) CollectionsKt.slice(list, Preconditions.until(pendingStart, next)));
                            }
                            finally {
                                this.modifying = false;
                            }
                            insertIndex += pending;
                        } else {
                            if (this.modifying) {
                                throw new ConcurrentModificationException("Cannot modify list during another modification.");
                            }
                            this.modifying = true;
                            try {
                                this.add(insertIndex, list.get(pendingStart));
                            }
                            finally {
                                this.modifying = false;
                            }
                            insertIndex++;
                        }
                    }
                    // The duplicate at next is skipped by starting the new run just after it.
                    pendingStart = next + 1;
                    allAdded = false;
                    next = pendingStart;
                    continue;
                }
                next++;
            }
            // The last run is inserted in one call; a single element uses add, so no slice is
            // built.
            if (pendingStart < count) {
                if (this.modifying) {
                    throw new ConcurrentModificationException("Cannot modify list during another modification.");
                }
                this.modifying = true;
                int remaining = count - pendingStart;
                try {
                    if (remaining == 1) {
                        this.add(insertIndex, list.get(pendingStart));
                    } else {
                        this.addAll(insertIndex, (Collection) CollectionsKt.slice(list, Preconditions.until(pendingStart, count)));
                    }
                }
                finally {
                    this.modifying = false;
                }
                return allAdded;
            }
        }
        return allAdded;
    }

    /**
     * Removes every stored item that compares equal to some input element; sorted=true means the
     * input is already in comparator order. Returns true only if each input element removed one
     * item, so an absent element, an element repeated in the input or an empty input yields false.
     */
    public final boolean removeAllSorted(Collection elements, boolean sorted) {
        Preconditions.checkNotNullParameter(elements, "elements");
        int size = elements.size();
        if (size == 0) {
            return false;
        }
        if (size == 1) {
            return this.remove(CollectionsKt.first((Iterable) elements));
        }
        Comparator comparator = this.comparator;
        List list;
        if (!sorted) {
            list = new PlainList(elements);
            CollectionsKt.sortWith(list, comparator);
        } else if (elements instanceof List) {
            list = (List) elements;
        } else {
            list = CollectionsKt.toList((Iterable) elements);
        }
        int count = list.size();
        PlainList items = this.items;
        int end = items.size();
        // end is one past the current run of matched items; the run is the index range (itemIndex,
        // end), and it grows downward while elements keep matching.
        int itemIndex = end - 1;
        int listIndex = count - 1;
        int removed = 0;
        // Walk both lists from the end and remove each run of matching items at once.
        while (listIndex >= 0 && itemIndex >= 0) {
            int compare = comparator.compare(list.get(listIndex), items.get(itemIndex));
            if (compare == 0) {
                listIndex--;
                itemIndex--;
                continue;
            }
            // On a mismatch the run collected so far is removed; it lies above itemIndex, so the
            // removal shifts no index the walk still needs.
            int matched = end - itemIndex - 1;
            removed += matched;
            if (matched == 1) {
                if (this.modifying) {
                    throw new ConcurrentModificationException("Cannot modify list during another modification.");
                }
                this.modifying = true;
                int from = itemIndex + 1;
                try {
                    // super.removeAt is used because this class's override would find modifying
                    // already set and throw.
                    super.removeAt(from);
                }
                finally {
                    this.modifying = false;
                }
            } else if (matched > 1) {
                if (this.modifying) {
                    throw new ConcurrentModificationException("Cannot modify list during another modification.");
                }
                this.modifying = true;
                int from = itemIndex + 1;
                int to = matched + from;
                try {
                    super.removeRange(from, to);
                }
                finally {
                    this.modifying = false;
                }
            }
            // A larger input element has no stored match and is passed over; otherwise the stored
            // item is kept and the walk moves below it.
            if (compare > 0) {
                listIndex--;
            } else {
                itemIndex--;
            }
            end = itemIndex + 1;
        }
        // Removes the run still open when either list ran out. Example: items [1,2,3,5] and input
        // [2,3,4] pass over 5 and 4, match 3 and 2, and end here removing indices 1 to 2, leaving
        // [1,5] and returning false since 4 was absent.
        if (itemIndex < end) {
            int matched = end - itemIndex - 1;
            removed += matched;
            if (this.modifying) {
                throw new ConcurrentModificationException("Cannot modify list during another modification.");
            }
            this.modifying = true;
            try {
                if (matched == 1) {
                    super.removeAt(itemIndex + 1);
                } else {
                    int from = itemIndex + 1;
                    super.removeRange(from, matched + from);
                }
            }
            finally {
                this.modifying = false;
            }
        }
        return removed == count;
    }

    @Override
    public final boolean add(Object object) {
        // A negative result is the bitwise complement of the insertion point, decoded by ~index
        // below; a non-negative one means a comparator-equal element is present, so nothing is
        // added.
        int index = Preconditions.binarySearch(this, object, this.comparator, 0, 0, 12);
        if (index < 0) {
            if (this.modifying) {
                throw new ConcurrentModificationException("Cannot modify list during another modification.");
            }
            this.modifying = true;
            int n = ~index;
            try {
                this.add(n, object);
            }
            finally {
                this.modifying = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean addAll(Collection collection) {
        Preconditions.checkNotNullParameter(collection, "elements");
        // Routes through addAllSorted with sorted=false, so the input is sorted and merged rather
        // than appended.
        return this.addAllSorted(collection, false);
    }

    @Override
    public final void clear() {
        // Clearing is guarded like every other change here, so clearing from inside another change
        // throws.
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            super.clear();
        }
        finally {
            this.modifying = false;
        }
    }

    @Override
    public final Object removeAt(int index) {
        // Code inside this class calls super.removeAt directly, since this override throws while
        // modifying is set.
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            Object object = super.removeAt(index);
            return object;
        }
        finally {
            this.modifying = false;
        }
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            super.removeRange(fromIndex, toIndex);
            return;
        }
        finally {
            this.modifying = false;
        }
    }

    /**
     * Replaces the element at n only when the list stays sorted, and returns false with nothing
     * changed otherwise. An object equal by areEqual needs no change, a comparator-equal one keeps
     * its place, and any other must compare strictly between its neighbours. Example: in
     * [10,20,30], 25 at index 1 is set, while 30 is refused because it is not below its right
     * neighbour.
     */
    public final boolean replaceAt(int n, Object object) {
        Preconditions.verifyAccess(this);
        PlainList items = this.items;
        if (Preconditions.areEqual(items.get(n), object)) {
            return true;
        }
        Object object2 = items.get(n);
        Comparator comparator = this.comparator;
        if (comparator.compare(object, object2) == 0) {
            if (this.modifying) {
                throw new ConcurrentModificationException("Cannot modify list during another modification.");
            }
            this.modifying = true;
            try {
                this.set(n, object);
            }
            finally {
                this.modifying = false;
            }
            return true;
        }
        // Refuses values that would equal or cross a neighbour, which would break the order or
        // store a comparator duplicate.
        if (n > 0 && comparator.compare(object, items.get(n - 1)) <= 0 || n < items.size() - 1 && comparator.compare(object, items.get(n + 1)) >= 0) return false;
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            this.set(n, object);
        }
        finally {
            this.modifying = false;
        }
        return true;
    }

    /**
     * Replaces object with object2; when object2 no longer fits in place, bl chooses between
     * moving the element to its new position and removing it before re-adding object2. Returns
     * false if object is absent or object2 matches another stored element.
     */
    public final boolean replaceSorted(Object object, Object object2, boolean bl) {
        int n = this.indexOf(object);
        if (n < 0) {
            return false;
        }
        if (this.replaceAt(n, object2)) {
            return true;
        }
        if (bl) {
            int position;
            // Only the side of n that object2 moves toward is searched, so the old value never
            // takes part: the first element searches from 1, the last up to lastIndex, and a
            // middle one either [0, n) or from n + 1 on.
            if (n == 0) {
                position = Preconditions.binarySearch(this, object2, this.comparator, 1, 0, 8);
            } else if (n == Preconditions.getLastIndex(this)) {
                int lastIndex = Preconditions.getLastIndex(this);
                position = Preconditions.binarySearch(this, object2, this.comparator, 0, lastIndex, 4);
            } else {
                position = this.comparator.compare(object2, object) < 0 ? Preconditions.binarySearch(this, object2, this.comparator, 0, n, 4)
                        : Preconditions.binarySearch(this, object2, this.comparator, n + 1, 0, 8);
            }
            int target = ~position;
            // A non-negative search result means a comparator-equal element exists; its complement
            // is negative, so the replacement is refused.
            if (target < 0) {
                return false;
            }
            // Moving the element out of n shifts later positions down by one, so an insertion
            // point after n is decremented. Example: in [10,20,30,40], replacing 20 with 35 finds
            // insertion point 3, target becomes 2, and move plus set give [10,30,35,40].
            if (target >= n) {
                target--;
            }
            if (this.modifying) {
                throw new ConcurrentModificationException("Cannot modify list during another modification.");
            }
            this.modifying = true;
            try {
                this.move(n, target);
                this.set(target, object2);
            }
            finally {
                this.modifying = false;
            }
            return true;
        }
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            // Without bl, the old element is removed and object2 is inserted by add; if add finds
            // a comparator duplicate, object is put back so it is not lost.
            super.removeAt(n);
        }
        finally {
            this.modifying = false;
        }
        if (!this.add(object2)) {
            this.add(object);
            return false;
        }
        return true;
    }

    @Override
    public final boolean contains(Object object) {
        // Membership is decided by comparator equality through binary search, not by equals.
        return Preconditions.binarySearch(this, object, this.comparator, 0, 0, 12) >= 0;
    }

    @Override
    public final int indexOf(Object object) {
        int index = Preconditions.binarySearch(this, object, this.comparator, 0, 0, 12);
        if (index >= 0) return index;
        return -1;
    }

    @Override
    public final int lastIndexOf(Object object) {
        // Delegates to indexOf, relying on comparator-equal elements not being stored twice, which
        // add and the merge in addAllSorted both prevent.
        return this.indexOf(object);
    }

    @Override
    public final boolean remove(Object object) {
        // Removes the stored element that compares equal to object, which need not be the same
        // instance; super.removeAt avoids the override that would throw while modifying is set.
        int n = Preconditions.binarySearch(this, object, this.comparator, 0, 0, 12);
        if (n < 0) return false;
        if (this.modifying) {
            throw new ConcurrentModificationException("Cannot modify list during another modification.");
        }
        this.modifying = true;
        try {
            super.removeAt(n);
        }
        finally {
            this.modifying = false;
        }
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        Preconditions.checkNotNullParameter(collection, "elements");
        // Routes through removeAllSorted with sorted=false, so the input is sorted before the
        // backward walk.
        return this.removeAllSorted(collection, false);
    }
}
