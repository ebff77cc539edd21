/*
 * Stand-in for the device's feature-flag lookup (a class of the device's system framework, absent
 * elsewhere, which is why its callers count any throwable as "not set"): isEnabled(name) says
 * whether the device has the named feature. Here the device's features come from the system
 * property "device.features", a comma-separated list of names (for example
 * -Ddevice.features=NTF_GALAGA) that the run command and the tests may set; unset by default, as
 * on a device without any of those features.
 */
package device.feature;

public final class FeatureFlags {
    public static final String PROPERTY = "device.features";

    private FeatureFlags() {
    }

    public static boolean isEnabled(String name) {
        String features = System.getProperty(PROPERTY, "");
        for (String feature : features.split(",")) {
            if (feature.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
