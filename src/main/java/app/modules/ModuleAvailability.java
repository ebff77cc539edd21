package app.modules;

/**
 * Answer to a module availability request: whether the optional analysis module is installed.
 */
public final class ModuleAvailability {

    /**
     * Fixed at construction; false means the module is not installed.
     */
    public final boolean available;

    public ModuleAvailability(boolean available) {
        this.available = available;
    }
}
