package app.protobuf;

public abstract class Preconditions {
    /**
     * Throws a NullPointerException carrying the given message when the object is null.
     */
    public static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
