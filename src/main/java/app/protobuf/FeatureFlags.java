/*
 * Holds a single shared Boolean flag, which stays null until assigned.
 */
package app.protobuf;

public abstract class FeatureFlags {
    public static Boolean enabled;
}
