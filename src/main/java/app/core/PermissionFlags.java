/*
 * Holds the boolean property keys for permission state: read-media, media-location,
 * media-management and notifications. Every key names PermissionFlagsSource as its owner and
 * defaults to FALSE. The keys are built once in the static initializer and are read through the
 * fields, the FLAGS alias or the static accessor.
 */
package app.core;

import app.property.PropertyKey;

public final class PermissionFlags {
    /**
     * Must stay declared before FLAGS, because static fields initialize in textual order and FLAGS
     * would otherwise copy null.
     */
    public static final PermissionFlags INSTANCE = new PermissionFlags();
    /** INSTANCE under the name that callers read. */
    public static final PermissionFlags FLAGS = INSTANCE;
    public static final PropertyKey accessMediaLocationGranted;
    public static final PropertyKey mediaManagementGranted;
    public static final PropertyKey notificationGranted;
    public static final PropertyKey readMediaGranted;

    static {
        Class cls = PermissionFlagsSource.class;
        Boolean boolValueOf = Boolean.FALSE;
        accessMediaLocationGranted = new PropertyKey(cls, "IsAccessMediaLocationGranted", boolValueOf, 48);
        mediaManagementGranted = new PropertyKey(cls, "IsMediaManagementPermissionGranted", boolValueOf, 48);
        notificationGranted = new PropertyKey(cls, "IsNotificationPermissionGranted", boolValueOf, 48);
        readMediaGranted = new PropertyKey(cls, "IsReadMediaPermissionGranted", boolValueOf, 48);
    }

    /**
     * Returns the same key object as the accessMediaLocationGranted field.
     */
    public static PropertyKey getAccessMediaLocationKey() {
        return accessMediaLocationGranted;
    }
}
