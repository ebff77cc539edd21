/*
 * Iterates either over a ReadOnlyIdSet's short ids, turning each id into a SceneGroup, or over a
 * plain object array, depending on kind. The id mode moves forward inside hasNext, so each next
 * must follow exactly one hasNext. The array mode moves forward inside next. Both modes refuse
 * removal.
 */
package app.media2;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;
import app.protobuf.Preconditions;

public final class ArrayIterator implements Iterator, KMappedMarker {
    public final int kind;
    public final Object array;
    public int index;

    public ArrayIterator(Object[] array) {
        this.kind = 1;
        this.array = array;
    }

    public ArrayIterator(ReadOnlyIdSet collection) {
        this.kind = 0;
        // Starting at -1 lets the first hasNext move onto element 0.
        this.index = -1;
        this.array = collection.values;
    }


	@Override
    public final boolean hasNext() {
		switch (this.kind) {
            case 0: {
                int index = this.index;
                // Each true result has already stepped index forward: with ids {3, 7}, hasNext
                // moves index to 0, then to 1, then fails at 2 and stays there.
                return index < ((short[])this.array).length && (this.index = index + 1) < ((short[])this.array).length;
            }
            default:
                return this.index < ((Object[])this.array).length;
		}
    }

	@Override
    public final Object next() {
		switch (this.kind) {
            case 0: {
                // Guards against a next that no successful hasNext came before.
                if (this.index < 0 || this.index >= ((short[])this.array).length) {
                    throw new IllegalStateException();
                }
                SceneGroup sceneGroup = SceneGroup.fromId(((short[])this.array)[this.index]);
                Preconditions.d(sceneGroup);
                return sceneGroup;
            }
            default: {
                try {
                    return ((Object[])this.array)[index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoes the post-increment so that index stays at the array length after a
                    // failed call.
                    index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            }
		}
    }

	@Override
    public final void remove() {
		switch (this.kind) {
            case 0: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
    }
}
