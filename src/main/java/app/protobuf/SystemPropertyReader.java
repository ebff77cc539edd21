package app.protobuf;

import java.lang.reflect.Method;

/**
 * Cache of the reflective look-ups that read the system properties (android.os.SystemProperties
 * is hidden API): filled on first use, so later reads skip the class loading and method search.
 */
public final class SystemPropertyReader {

    /**
     * Only shared fields live here. Volatile makes a look-up stored by one thread visible to the
     * other threads that read it.
     */
    private SystemPropertyReader() {
    }

    /** android.os.SystemProperties, once loaded; null before that or when it cannot be loaded. */
    public static volatile Class<?> systemPropertiesClass;

    /** SystemProperties.getInt(String, int), once found; null before that. */
    public static volatile Method getIntMethod;
}
