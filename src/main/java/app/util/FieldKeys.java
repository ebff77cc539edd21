package app.util;

/**
 * Keys of the fields that a model class writes to a bundle: the field's number in base 36
 * ("0" ... "9", "a" ... "z", "10", ...), so keys stay short and stable.
 */
public final class FieldKeys {

    private FieldKeys() {
    }

    /** The key of the field with this number. */
    public static String keyFor(int field) {
        // Example: 9 gives "9", 10 gives "a", 35 "z", 36 "10"; negatives get a minus.
        return Integer.toString(field, Character.MAX_RADIX);
    }
}
