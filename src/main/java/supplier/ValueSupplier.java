package supplier;

/**
 * Supplies a value when asked (MutableRef hands out its current value).
 */
public interface ValueSupplier {
    /**
     * The value is returned as Object, so callers cast it to the type they expect.
     */
    Object get();
}
