/*
 * A mutable list built on ObservableList that adds Kotlin collection checks around its methods.
 * Bulk add, remove and retain reject a null collection through Preconditions.checkNotNull before
 * delegating to ObservableList. Iterators and sub-lists from ObservableList are checked for Kotlin
 * read-only markers before being returned, and a read-only one fails with ClassCastException.
 */
package app.collection;

import app.protobuf.Preconditions;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableIterator;
import kotlin.jvm.internal.markers.KMutableList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ValidatedList<E> extends ObservableList<E> implements List<E>, KMutableList {
    @Override
    public final boolean addAll(Collection elements) {
        Preconditions.checkNotNull(elements, "elements");
        return super.addAll(elements);
    }

    @Override
    public final ListIterator listIterator() {
        ListIterator itr = super.listIterator();
        // Any list iterator marked with KMappedMarker is rejected here; plain Java iterators
        // without the marker pass through.
        if (itr instanceof KMappedMarker) {
            TypeIntrinsics.throwCce(itr, "kotlin.collections.MutableListIterator");
            // throwCce has already thrown, so this line only ends the branch.
            throw null;
        }
        return itr;
    }

    @Override
    public final boolean addAll(int index, Collection elements) {
        Preconditions.checkNotNull(elements, "elements");
        return super.addAll(index, elements);
    }

    @Override
    public final ListIterator listIterator(int index) {
        ListIterator itr = super.listIterator(index);
        // The same check as the no-argument listIterator: any marked iterator is rejected,
        // wherever it starts.
        if (itr instanceof KMappedMarker) {
            TypeIntrinsics.throwCce(itr, "kotlin.collections.MutableListIterator");
            throw null;
        }
        return itr;
    }

    @Override
    public final Iterator<E> iterator() {
        Iterator itr = super.iterator();
        // Here a marked iterator is accepted if it is also a KMutableIterator, unlike
        // listIterator, which rejects every marked one.
        if (itr instanceof KMappedMarker && !(itr instanceof KMutableIterator)) {
            TypeIntrinsics.throwCce(itr, "kotlin.collections.MutableIterator");
            throw null;
        }
        return itr;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        Preconditions.checkNotNull(elements, "elements");
        return super.removeAll(elements);
    }

    @Override
    public final boolean retainAll(Collection elements) {
        Preconditions.checkNotNull(elements, "elements");
        return super.retainAll(elements);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        // asMutableList throws ClassCastException when the sub-list from ObservableList is a
        // read-only Kotlin list.
        return TypeIntrinsics.asMutableList(super.subList(fromIndex, toIndex));
    }

    public ValidatedList() {}

    public ValidatedList(Collection collection) {
        super(collection);
    }
}
