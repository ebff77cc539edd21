package app.protobuf;

import java.lang.reflect.Method;

/** Looks up optional methods of classes that may differ between devices. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The public method of that name and parameter types, or null when the class has none. */
    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, inherited ones included, so a non-public method
            // reads as absent here.
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
