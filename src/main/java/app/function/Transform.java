package app.function;

/**
 * Maps one value to another (for the payload writers, a message to its bytes).
 */
public interface Transform {

    /**
     * Argument and result are untyped; each caller casts them to the types it expects.
     */
    Object apply(Object value);
}
