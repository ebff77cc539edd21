package app.core;

/**
 * Base of the factories that build one object for a given key or options object.
 */
public abstract class KeyedFactory {

    /**
     * The value the subclass passes to the constructor.
     */
    public final int arity;

    public KeyedFactory(int arity) {
        this.arity = arity;
    }

    /**
     * Builds one object for key; what key must be is up to each subclass.
     */
    public abstract Object create(Object key);
}
