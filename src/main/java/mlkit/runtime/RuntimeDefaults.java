package mlkit.runtime;

import app.logging.Logger;

/**
 * Defaults shared by the ML Kit runtime's helpers: the logger they log under.
 */
public final class RuntimeDefaults {
    /**
     * One shared instance, so every helper logs under the same tag.
     */
    public static final Logger DEFAULT_LOGGER = new Logger("MlKitRuntime");

    private RuntimeDefaults() {
    }
}
