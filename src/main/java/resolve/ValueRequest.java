package resolve;

/**
 * A request that a ValueResolver answers; it carries nothing of its own.
 */
public interface ValueRequest {
}
