package app.pooled;

/**
 * A component kept in a ProviderPool: the pool makes instances of it through its provider and
 * hands them out for reuse.
 */
public interface PooledComponent {
}
