package app.protobuf;

/** Loads optional classes of the system image by name. */
public final class ClassLoaders {

    private ClassLoaders() {
    }

    /** The named class; throws ClassNotFoundException when the device has no such class. */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // Passing true runs the class's static initializers on load. The class loader is this
        // class's own, not the caller's.
        return Class.forName(className, true, ClassLoaders.class.getClassLoader());
    }
}
