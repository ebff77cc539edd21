package app.encoders;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the property maps of field descriptors, as the encoders' static blocks register them:
 * withProperty starts a map with one property, nextTag nests a finished map under the next tag
 * number, and build freezes the outermost map.
 */
public final class DescriptorBuilder {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private DescriptorBuilder() {
    }

    /** A new property map holding {@code value} under {@code type}. */
    public static HashMap withProperty(Class type, Object value) {
        HashMap properties = new HashMap();
        properties.put(type, value);
        return properties;
    }

    /** The properties of a nested field: {@code tag} paired with its frozen property map. */
    public static Map.Entry nextTag(Map properties, int tag) {
        // The nested map is a read-only view, not a copy, so later puts on properties still show
        // through it.
        return new AbstractMap.SimpleImmutableEntry(tag, Collections.unmodifiableMap(properties));
    }

    /** The frozen (unmodifiable) view of {@code properties}. */
    public static Map build(Map properties) {
        // This is a view of the same map, so changes made through properties after build remain
        // visible.
        return Collections.unmodifiableMap(properties);
    }
}
