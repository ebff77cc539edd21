package app.protobuf;

import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.Objects;

/**
 * Look-ups in sparse arrays that give null for a missing key, and removal of an entry only while
 * it still maps to a given value (so a newer value stored under the same key stays).
 */
public final class LongSparseArrayUtil {

    private LongSparseArrayUtil() {
    }

    /** The value stored under the key, or null. */
    public static <T> T get(SparseArray<T> array, int key) {
        // get returns null for a missing key. A stored null looks the same as no entry.
        return array.get(key);
    }

    /** The value stored under the key, or null. */
    public static <T> T get(LongSparseArray<T> array, long key) {
        return array.get(key);
    }

    /** Same as {@link #get(LongSparseArray, long)}. */
    public static <T> T getOrNull(LongSparseArray<T> array, long key) {
        return array.get(key);
    }

    /** Same as {@link #get(LongSparseArray, long)}. */
    public static <T> T findValue(LongSparseArray<T> array, long key) {
        return array.get(key);
    }

    /**
     * Removes the entry of the key if it maps to a value equal to {@code value}; returns whether
     * it was removed.
     */
    public static boolean removeIfToken(LongSparseArray<?> array, long key, Object value) {
        // The index is used for both the check and the removal, so the key is looked up only once.
        int index = array.indexOfKey(key);
        // Objects.equals compares by equals, not identity, and a null value matches a stored null.
        if (index >= 0 && Objects.equals(value, array.valueAt(index))) {
            array.removeAt(index);
            return true;
        }
        return false;
    }

    /**
     * Whether the key still maps to {@code value}; the entry is then taken out, as its value is
     * handed on by the caller. Same as {@link #removeIfToken(LongSparseArray, long, Object)}.
     */
    public static boolean containsKeyValue(LongSparseArray<?> array, long key, Object value) {
        // On a match this removes the entry, not just reports it.
        return removeIfToken(array, key, value);
    }
}
