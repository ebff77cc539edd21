/*
 * Acts as the component contract for permission state and re-exposes the PermissionFlags instance
 * and its four keys as constants.
 */
package app.core;

import app.property.PropertyKey;

public interface PermissionFlagsSource extends ComponentContract {
    /**
     * Reading FLAGS or any alias runs the PermissionFlags static initializer, so the keys exist
     * before their first read.
     */
    public static final PermissionFlags FLAGS = PermissionFlags.INSTANCE;

    // The permission keys under the names that the permission pages read.
    public static final PropertyKey IS_READ_MEDIA_GRANTED = PermissionFlags.readMediaGranted;
    public static final PropertyKey IS_MANAGE_MEDIA_GRANTED = PermissionFlags.mediaManagementGranted;
    public static final PropertyKey IS_POST_NOTIFICATIONS_GRANTED = PermissionFlags.notificationGranted;
    public static final PropertyKey IS_ACCESS_MEDIA_LOCATION_GRANTED = PermissionFlags.accessMediaLocationGranted;
}
