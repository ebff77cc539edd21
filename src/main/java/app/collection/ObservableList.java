/*
 * Wraps a PlainList and reports changes to it through an EventDispatcher, dispatching a ListChange
 * under ChangeKeys.CHANGED_KEY for each change. Additions and clear raise one event after the list
 * changes. move, removals and set raise a pair: a MOVING, REMOVING or REPLACING event before items
 * is touched, then a MOVED, REMOVED or REPLACED event after, so observers see the old state first.
 * Reads delegate straight to items. addFirst, addLast, removeFirst, removeLast, replaceAll and
 * sort always throw UnsupportedOperationException.
 */
package app.collection;

import java.io.Closeable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.UnaryOperator;

import app.event.AppPrefs;
import app.event.EventDispatcher;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.CollectionToArray;
import app.protobuf.Preconditions;

public abstract class ObservableList<E> implements ChangeAwareList<E> {

    /**
     * Backing list for all reads and writes; no other copy is kept.
     */
    public final PlainList items;
    /** items under the name that callers read. */
    public final PlainList elements;
    /**
     * Built with this list as its argument and used for every dispatch and observe call.
     */
    public final EventDispatcher notifier;

    public ObservableList() {
        this.notifier = new EventDispatcher(this);
        this.items = new PlainList();
        this.elements = this.items;
    }

    public ObservableList(Collection<?> elements) {
        Preconditions.checkParameter(elements, "elements");
        this.notifier = new EventDispatcher(this);
        // Copies the given elements, so later changes to the argument do not reach this list.
        this.items = new PlainList(elements);
        this.elements = this.items;
    }

    @Override
    public void add(int index, Object element) {
        Preconditions.checkMutation(this);
        items.add(index, element);

        // oldIndex -1 marks an insertion; newIndex is where the element landed.
        var change = new ListChange(ItemChange.ADDED, -1, index, 1);

        notifier.dispatch(ChangeKeys.CHANGED_KEY, change);
    }

    @Override
    public boolean add(Object element) {
        Preconditions.checkMutation(this);
        if (items.add(element)) {
            // ArrayList.add always returns true, so this branch always runs. The new element sits
            // at size - 1, for example index 3 once the list holds 4 elements.
            var change = new ListChange(ItemChange.ADDED, -1, items.size() - 1, 1);
            notifier.dispatch(ChangeKeys.CHANGED_KEY, change);
            return true;
        } else return false;
    }

    @Override
    public boolean addAll(Collection elements) {
        Preconditions.checkParameter(elements, "elements");
        Preconditions.checkMutation(this);
        if (items.addAll(elements)) {
            // The block starts at the new size minus the added count, so 3 items plus 2 added
            // gives size 5 and start index 3. ArrayList.addAll returns false only for an empty
            // argument, and then no event is sent.
            var change = new ListChange(ItemChange.ADDED, -1, items.size() - elements.size(), elements.size());
            notifier.dispatch(ChangeKeys.CHANGED_KEY, change);
            return true;
        } else return false;
    }

    @Override
    public boolean addAll(int index, Collection elements) {
        Preconditions.checkParameter(elements, "elements");
        Preconditions.checkMutation(this);
        if (items.addAll(index, elements)) {
            // Records the insertion point and the number of elements inserted there.
            var change = new ListChange(ItemChange.ADDED, -1, index, elements.size());

            notifier.dispatch(ChangeKeys.CHANGED_KEY, change);
            return true;
        } else return false;
    }

    public final void addFirst(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final void addLast(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        Preconditions.checkMutation(this);
        // An empty list raises no event. Otherwise a single RESET, with both indexes -1 and count
        // 0, stands in for per-element removals.
        if (items.size() > 0) {
            items.clear();
            var change = new ListChange(ItemChange.RESET, -1, -1, 0);
            notifier.dispatch(ChangeKeys.CHANGED_KEY, change);
        }
    }

    @Override
    public boolean contains(Object element) {
        return items.contains(element);
    }

    @Override
    public final boolean containsAll(Collection elements) {
        Preconditions.checkParameter(elements, "elements");
        return items.containsAll(elements);
    }

    @Override
    public final E get(int index) {
        return (E) items.get(index);
    }

    @Override
    public int indexOf(Object element) {
        return items.indexOf(element);
    }

    @Override
    public final boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // Changes made through this iterator, or through listIterator and subList, reach items
        // directly and dispatch no ListChange.
        var iterator = items.iterator();
        Preconditions.checkValue(iterator, "iterator(...)");
        return iterator;
    }

    @Override
    public int lastIndexOf(Object element) {
        return items.lastIndexOf(element);
    }

    @Override
    public ListIterator listIterator() {
        var iterator = items.listIterator();
        Preconditions.checkValue(iterator, "listIterator(...)");
        return iterator;
    }

    @Override
    public ListIterator listIterator(int index) {
        var iterator = items.listIterator(index);
        Preconditions.checkValue(iterator, "listIterator(...)");
        return iterator;
    }

    public final void move(int from, int to) {
        // Both indexes must name existing positions in the current list, so to may not equal size.
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size())
            throw new IllegalArgumentException("Invalid index of element to move: from " + from + " to " + to + ", size: " + items.size() + ".");

        if (from == to)
            return;

        var pre = new ListChange(ItemChange.MOVING, from, to, 1);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, pre);

        // Removing first shifts later elements left, so to is read against the shortened list. In
        // [a, b, c], move(0, 2) gives [b, c] and then [b, c, a], leaving the moved element at
        // index 2.
        var element = items.remove(from);
        items.add(to, element);

        var current = new ListChange(ItemChange.MOVED, from, to, 1);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, current);
    }

    @Override
    public final E remove(int index) {
        // Delegates to removeAt so both removal events fire.
        return (E) removeAt(index);
    }

    @Override
    public boolean remove(Object element) {
        Preconditions.checkMutation(this);
        // Removes only the first equal element, found by indexOf.
        var index = indexOf(element);
        if (index >= 0) {
            removeAt(index);
            return true;
        } else
            return false;
    }

    public Object removeAt(int index) {
        Preconditions.checkMutation(this);
        // REMOVING goes out while the element is still at index, so observers can read it before
        // it disappears.
        var pre = new ListChange(ItemChange.REMOVING, index, -1, 1);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, pre);

        var element = items.remove(index);

        var current = new ListChange(ItemChange.REMOVED, index, -1, 1);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, current);

        return element;
    }

    @Override
    public boolean removeAll(Collection elements) {
        Preconditions.checkParameter(elements, "elements");
        Preconditions.checkMutation(this);
        var anyRemoved = false;
        // Each element of the argument found in the list is removed through removeAt, and each
        // removal raises its own REMOVING and REMOVED pair.
        var iterator = elements.iterator();
        while (iterator.hasNext()) {
            var index = indexOf(iterator.next());
            if (index >= 0) {
                removeAt(index);
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }

    public final Object removeFirst() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final Object removeLast() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public void removeRange(int fromIndex, int toIndex) {
        Preconditions.checkMutation(this);
        // The count is toIndex - fromIndex, so removeRange(2, 5) reports 3 elements. A count of
        // zero or less returns without events or changes.
        var size = toIndex - fromIndex;
        if (size <= 0) {
            return;
        }

        var pre = new ListChange(ItemChange.REMOVING, fromIndex, -1, size);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, pre);

        // Relies on PlainList making ArrayList's protected removeRange public.
        items.removeRange(fromIndex, toIndex);

        var current = new ListChange(ItemChange.REMOVED, fromIndex, -1, size);
        notifier.dispatch(ChangeKeys.CHANGED_KEY, current);
    }

    @Override
    public final void replaceAll(UnaryOperator operator) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection elements) {
        Preconditions.checkParameter(elements, "elements");
        Preconditions.checkMutation(this);
        // Walks from the end so indexes stay valid; one event pair per removal.
        var anyRemoved = false;
        for (var index = items.size() - 1; index >= 0; index--) {
            // Membership is decided by the argument's contains, called once per item.
            if (!elements.contains(items.get(index))) {
                removeAt(index);
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }

    @Override
    public Object set(int index, Object element) {
        Preconditions.checkMutation(this);
        var oldElement = items.get(index);
        // Storing an equal element sends no events, but the old element is still returned.
        if (!Preconditions.areEqual(element, oldElement)) {
            // For a replacement, oldIndex is -1 and newIndex holds the position.
            var pre = new ListChange(ItemChange.REPLACING, -1, index, 1);
            notifier.dispatch(ChangeKeys.CHANGED_KEY, pre);

            items.set(index, element);

            var current = new ListChange(ItemChange.REPLACED, -1, index, 1);
            notifier.dispatch(ChangeKeys.CHANGED_KEY, current);
        }
        return oldElement;
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final void sort(Comparator comparator) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        var subList = items.subList(fromIndex, toIndex);
        Preconditions.checkValue(subList, "subList(...)");
        return subList;
    }

    @Override
    public final Object[] toArray() {
        return CollectionToArray.toArray(this);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        Preconditions.checkParameter(array, "array");
        return CollectionToArray.toArray(this, array);
    }

    @Override
    public final String toString() {
        var string = items.toString();
        Preconditions.checkValue(string, "toString(...)");
        return string;
    }

    @Override
    public final Closeable observe(AppPrefs event, Function2 observer) {
        Preconditions.checkParameter(event, "event");
        // Only the event is checked here. The observer goes to the dispatcher as given, and the
        // returned Closeable comes from the dispatcher.
        return notifier.observe(event, observer);
    }

    @Override
    public final boolean hasObservers() {
        return notifier.hasObservers();
    }
}
