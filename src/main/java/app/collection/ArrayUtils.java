package app.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Object array helpers: search by equals, clearing slots to null, copying to a list.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Index of the first element equal to value, or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            // Objects.equals matches null to null, so a null value finds the first null slot.
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    /** Sets every slot to null. */
    public static void clear(Object[] array) {
        Arrays.fill(array, null);
    }

    /** Sets the slots from fromIndex (inclusive) to toIndex (exclusive) to null. */
    public static void clear(Object[] array, int fromIndex, int toIndex) {
        // Arrays.fill throws when fromIndex exceeds toIndex or either lies outside the array.
        Arrays.fill(array, fromIndex, toIndex, null);
    }

    /** A new modifiable list holding the array's elements in order. */
    public static List toList(Object[] array) {
        // A copy: later changes to the list and to the array don't reach each other.
        return new ArrayList(Arrays.asList(array));
    }
}
