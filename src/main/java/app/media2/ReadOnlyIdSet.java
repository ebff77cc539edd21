/*
 * Immutable set of scene-group ids stored as a short array and exposed as a Set of SceneGroup
 * elements. It is built either from an IntList or from a HashSet of SceneGroup objects. Membership
 * is answered by a linear scan that compares each stored id with a SceneGroup's id, and the set
 * writes itself as JSON with a type tag and the id array. Every mutating Set method throws
 * UnsupportedOperationException.
 */
package app.media2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.JsonSerializable;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.markers.KMappedMarker;
import androidx.collection.IntList;
import androidx.collection.IntListKt;
import kotlin.ranges.IntRange;

public final class ReadOnlyIdSet implements JsonSerializable, Set, KMappedMarker {
    /**
     * Shared instance that holds no ids, built from an empty IntList.
     */
    public static final ReadOnlyIdSet EMPTY = new ReadOnlyIdSet(IntListKt.emptyIntList());
    /**
     * Ids in the order they were copied; the IntList constructor keeps duplicates, so size counts
     * every entry.
     */
    public final short[] values;

    public ReadOnlyIdSet(IntList list) {
        int size = list.getSize();
        short[] values = new short[size];
        IntRange range = Preconditions.until(0, size);
        int index = range.getFirst();
        int last = range.getLast();
        // until(0, size) ends at size - 1, so an empty list skips the loop and keeps a zero-length
        // array.
        if (index <= last) {
            for (; index >= 0 && index < list.getSize(); index++) {
                // Narrowing to short keeps only the low 16 bits, so 70000 would be stored as 4464.
                values[index] = (short) list.get(index);
                // The array is assigned only after the last element has been copied.
                if (index == last) {
                    this.values = values;
                    return;
                }
            }
            throw new IndexOutOfBoundsException("Index must be between 0 and size");
        }
        this.values = values;
    }

    @Override
    public final int size() {
        return this.values.length;
    }

    @Override
    public final boolean isEmpty() {
        return this.values.length == 0;
    }

    @Override
    public final Object[] toArray() {
        return CollectionToArray.toArray(this);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Writes a fixed type tag, then the ids in stored order under the array key.
        jsonObject.put("@t", "sgst");
        JSONArray jsonArray = new JSONArray();
        for (short value : this.values) {
            jsonArray.put(Short.valueOf(value));
        }
        jsonObject.put("sg", jsonArray);
        return jsonObject;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean contains(Object element) {
        // Only SceneGroup elements can match; anything else, including null, returns false.
        if (element instanceof SceneGroup) {
            SceneGroup sceneGroup = (SceneGroup) element;
            Preconditions.checkParameter(sceneGroup, "element");
            // Linear scan that widens each short to int and compares it with the group's id.
            for (short value : this.values) {
                if (value == sceneGroup.id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Preconditions.checkParameter(collection, "elements");
        short[] values = this.values;
        // Lists are walked by index and other collections by iterator. Both paths return false at
        // the first element whose id is absent, and true for an empty collection. Every element is
        // cast to SceneGroup, so an element of any other type throws ClassCastException.
        if (collection instanceof List) {
            int size = collection.size();
            int i = 0;
            outer:
            while (i < size) {
                int id = ((SceneGroup) ((List) collection).get(i)).id;
                for (short value : values) {
                    if (value == id) {
                        i++;
                        continue outer;
                    }
                }
                return false;
            }
            return true;
        }
        Iterator iterator = collection.iterator();
        outer:
        while (iterator.hasNext()) {
            int id = ((SceneGroup) iterator.next()).id;
            for (short value : values) {
                if (value == id) {
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this);
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object[] toArray(Object[] array) {
        Preconditions.checkParameter(array, "array");
        return CollectionToArray.toArray(this, array);
    }

    /**
     * Builds the id array from a set of SceneGroup elements in the set's iteration order,
     * narrowing each id to a short as the IntList constructor does.
     */
    public ReadOnlyIdSet(HashSet set) {
        int i = 0;
        short[] values = new short[set.size()];
        if (set instanceof List) {
            int size = set.size();
            while (i < size) {
                values[i] = (short) ((SceneGroup) ((List) set).get(i)).id;
                i++;
            }
        } else {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                values[i] = (short) ((SceneGroup) iterator.next()).id;
                i++;
            }
        }
        this.values = values;
    }
}
