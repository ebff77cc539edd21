package app.util;

import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import app.property.PropertyKey;

/**
 * The permission states that activities ask the permission manager for. The gallery cannot work
 * without its required permissions: reading images and videos, and managing media (the two pages
 * of the permission screen). The others (media location, notifications) are optional.
 */
public final class PermissionChecks {

    private PermissionChecks() {
    }

    private static boolean isGranted(PermissionFlagsSource permissions, PropertyKey key) {
        // Only Boolean.TRUE grants; a missing or null value counts as not granted.
        return Boolean.TRUE.equals(permissions.getValue(key));
    }

    /** Whether reading media and managing media are both granted. */
    public static boolean areRequiredPermissionsGranted(PermissionFlagsSource permissions) {
        // Both must be granted. The optional permissions are not checked here.
        return isGranted(permissions, PermissionFlags.readMediaGranted)
                && isGranted(permissions, PermissionFlags.mediaManagementGranted);
    }

    /** Same as {@link #areRequiredPermissionsGranted(PermissionFlagsSource)}. */
    public static boolean hasRequiredMediaPermissions(PermissionFlagsSource permissions) {
        return areRequiredPermissionsGranted(permissions);
    }

    /** Same as {@link #areRequiredPermissionsGranted(PermissionFlagsSource)}. */
    public static boolean isPermissionGranted(PermissionFlagsSource permissions) {
        return areRequiredPermissionsGranted(permissions);
    }
}
