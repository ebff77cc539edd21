package resolve;

/**
 * Answers a value request (MutableRef answers every request with its current value).
 */
public interface ValueResolver {
    /**
     * ValueRequest declares no members, so anything a resolver needs from it requires a cast.
     */
    Object resolve(ValueRequest request);
}
