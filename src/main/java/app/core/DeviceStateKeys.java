/*
 * Defines the property keys for battery, power and screen state. Every key names DeviceStateSource
 * as its owner and is built once in the static initializer. The single instance is reached through
 * DeviceStateSource.FLAGS.
 */
package app.core;

import app.property.PropertyKey;

public final class DeviceStateKeys {
    public static final PropertyKey batteryLevel;
    public static final DeviceStateKeys INSTANCE = new DeviceStateKeys();
    public static final PropertyKey isBatteryFull;
    public static final PropertyKey isCharging;
    public static final PropertyKey isInteractive;
    public static final PropertyKey isPowerConnected;
    public static final PropertyKey isPowerSaveMode;
    public static final PropertyKey isScreenOn;

    static {
        // The default is NaN, so a level that was never reported cannot be mistaken for 0.
        batteryLevel = new PropertyKey(DeviceStateSource.class, "BatteryLevel", Float.valueOf(Float.NaN), 48);
        Class cls = DeviceStateSource.class;
        // All six boolean keys share this FALSE default, so each state reads as off until a value
        // is set.
        Boolean boolValueOf = Boolean.FALSE;
        isBatteryFull = new PropertyKey(cls, "IsBatteryFull", boolValueOf, 48);
        isCharging = new PropertyKey(cls, "IsCharging", boolValueOf, 48);
        isInteractive = new PropertyKey(cls, "IsInteractive", boolValueOf, 48);
        isPowerConnected = new PropertyKey(cls, "IsPowerConnected", boolValueOf, 48);
        isPowerSaveMode = new PropertyKey(cls, "IsPowerSaveMode", boolValueOf, 48);
        isScreenOn = new PropertyKey(cls, "IsScreenOn", boolValueOf, 48);
    }
}
