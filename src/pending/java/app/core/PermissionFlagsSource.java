package app.core;

/**
 * Component contract whose FLAGS constant exposes the permission property keys.
 */
public interface PermissionFlagsSource extends ComponentContract {
    public static final PermissionFlags FLAGS = PermissionFlags.INSTANCE;
}
