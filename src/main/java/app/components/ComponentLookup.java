package app.components;

import java.util.function.Supplier;

/**
 * What a component factory may ask of the container that builds it: another component, or a
 * provider of one.
 */
public interface ComponentLookup {
    Object get(Class type);

    /**
     * A provider lets a factory take the component later than at build time.
     */
    Supplier getProvider(Class type);
}
