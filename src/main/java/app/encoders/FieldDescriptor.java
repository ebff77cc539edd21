package app.encoders;

import java.util.Map;

/**
 * One field of an encoded message: its name and its properties, keyed by property class (for the
 * protobuf writer, the property that carries the field's tag).
 */
public final class FieldDescriptor {
    private final String name;
    private final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        // The map is kept as passed, not copied; a null map makes getProperty throw
        // NullPointerException.
        this.properties = properties;
    }

    /** The property registered under {@code type}, or null when the field has none. */
    public Object getProperty(Class type) {
        return properties.get(type);
    }
}
