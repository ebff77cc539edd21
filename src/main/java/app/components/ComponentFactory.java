package app.components;

/**
 * Builds one component from the components it looks up.
 */
public interface ComponentFactory {
    Object create(ComponentLookup lookup);
}
