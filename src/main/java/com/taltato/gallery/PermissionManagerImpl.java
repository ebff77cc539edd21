/*
 * Keeps three Boolean permission properties in step with what the system reports: media location
 * access, reading both images and videos, and media management. The first initialization runs all
 * three checks. Attaching subscribes to the focus event and to changes in the resumed and started
 * activity counts, holding each handle in permissionCache. Detaching closes that collection and
 * replaces it with an empty one, so a later attach registers fresh subscriptions.
 */
package com.taltato.gallery;

import app.protobuf.PropertyObservers;

import app.util.StringFormatter;

import app.core.BaseComponent;
import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import app.core.PermissionResultAction;
import app.entry.callbacks.CallbackDispatcher;

import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.Log;

import app.property.PropertyKey;

import app.collection.CloseableCollection;
import app.collection.TaskUtils;

import app.protobuf.Preconditions;

// 权限管理组件：检查媒体相关权限并写入对应属性
//         1.写入的属性
//                     --> PermissionFlags.mediaManagementGranted 媒体管理权限是否已授予
//                     --> PermissionFlags.readMediaGranted 读取媒体权限是否已授予
//                     --> PermissionFlags.accessMediaLocationGranted 访问媒体位置权限是否已授予
//         2.重新检查的时机
//                     --> focusGotEvent 获得焦点事件
//                     --> resumedActivityCountProperty 恢复中的 Activity 数量
//                     --> startedActivityCountProperty 启动的 Activity 数量
//
public final class PermissionManagerImpl extends BaseComponent
        implements PermissionFlagsSource {

    /**
     * Owns every subscription made in onApplicationAttached; after it is closed, it is replaced
     * rather than reused.
     */
    public CloseableCollection permissionCache = new CloseableCollection();

    /**
     * 检查单个权限是否授予，并设置对应的属性。
     */
    public final void checkPermission(PropertyKey propertyKey, String permission) {
        // A grant logs at priority 3 (DEBUG) and a denial at 5 (WARN); either way the property
        // receives a Boolean.
        int result = requireApplication().checkSelfPermission(permission);

        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.println(3, TaskUtils.galleryTag(this.getComponentName()),
                    StringFormatter.concat("Permission ", permission, " is granted"));
            setProperty(propertyKey, Boolean.TRUE);
            return;
        }
        Log.println(5, TaskUtils.galleryTag(this.getComponentName()),
                StringFormatter.concat("Permission ", permission, " is not granted"));
        setProperty(propertyKey, Boolean.FALSE);
    }

    /**
     * 批量检查权限是否全部授予，并设置对应的属性。
     * 如果所有权限都通过，则属性为 true；只要有一个不通过，则为 false。
     */
    public final void checkPermissions(PropertyKey propertyKey, String... permissions) {
        // Starts true, so an empty argument list sets the property to true.
        boolean allGranted = true;

        // Every permission is checked and logged even after a denial. Example: images granted and
        // video denied give one DEBUG line and one WARN line, and false is stored.
        for (String permission : permissions) {
            int result = requireApplication().checkSelfPermission(permission);

            if (result == PackageManager.PERMISSION_GRANTED) {
                Log.println(3, TaskUtils.galleryTag(this.getComponentName()),
                        StringFormatter.concat("Permission ", permission, " is granted"));
            } else {
                Log.println(5, TaskUtils.galleryTag(this.getComponentName()),
                        StringFormatter.concat("Permission ", permission, " is not granted"));
                allGranted = false;
            }
        }

        // allGranted is autoboxed to Boolean, matching the values checkPermission stores.
        setProperty(propertyKey, allGranted);
    }

    /** {@link #checkPermission} under the name the permission pages call after a request. */
    public final void updatePermissionState(PropertyKey propertyKey, String permission) {
        checkPermission(propertyKey, permission);
    }

    /** {@link #checkPermissions} under the name the permission pages call after a request. */
    public final void updatePermissionStates(PropertyKey propertyKey, String... permissions) {
        checkPermissions(propertyKey, permissions);
    }

    /** 检查所有媒体相关权限 */
    public final void checkMediaPermissions() {
        // Location access is checked on its own, while reading media needs both the image and the
        // video permission.
        checkPermission(PermissionFlags.accessMediaLocationGranted, "android.permission.ACCESS_MEDIA_LOCATION");
        checkPermissions(
                PermissionFlags.readMediaGranted,
                "android.permission.READ_MEDIA_IMAGES",     // 读取照片
                "android.permission.READ_MEDIA_VIDEO"       // 读取视频
        );
        // 媒体管理权限

        PropertyKey mediaManagementKey = PermissionFlags.mediaManagementGranted;
        boolean isMediaManagementGranted;
        // Media management is read with MediaStore.canManageMedia; both outcomes are logged and
        // stored like the other two checks.
        if (MediaStore.canManageMedia(requireApplication())) {
            Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "Media management permission is granted");
            isMediaManagementGranted = true;
        } else {
            Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "Media management permission is not granted");
            isMediaManagementGranted = false;
        }

        setProperty(mediaManagementKey, isMediaManagementGranted);
    }

    /** 组件与应用解绑时，关闭已有订阅并重建集合 */
    @Override
    public void onApplicationDetached(GalleryApplication application) {
        Preconditions.requireNonNull(application, "application");

        // Closing first ends the tracked subscriptions; the fresh collection lets a later attach
        // track new ones without reusing a closed collection.
        this.permissionCache.close();
        this.permissionCache = new CloseableCollection();
    }

    /** 首次初始化时检查媒体权限 */
    @Override
    public void onFirstInitialize() {
        // Sets each of the three properties once, independently of what the later subscriptions
        // do.
        checkMediaPermissions();
    }

    /** 属性变更回调，记录变更日志 */
    @Override
    public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.requireNonNull(property, "property");
        // Only logs the change; it does not act on permission values.
        TaskUtils.logPropertyChange(this.getComponentName(), property, oldValue, newValue);
    }

    /** 组件绑定到应用时，注册重新检查权限的监听 */
    @Override
    public void onApplicationAttached(GalleryApplication application) {
        Preconditions.requireNonNull(application, "application");

        // activity 恢复和启动数量变化时共用的回调
        PermissionResultAction activityCountObserver = new PermissionResultAction(this, 0);

        // 获得焦点时重新检查权限
        permissionCache.track(application.subscribe(GalleryApplication.focusGotEvent,
                new PermissionResultAction(this, 1)));

        // Each returned handle is tracked so onApplicationDetached can close it.
        permissionCache.track(PropertyObservers.observe(application,
                GalleryApplication.resumedActivityCountProperty, new CallbackDispatcher(13, activityCountObserver)));

        permissionCache.track(PropertyObservers.observe(application,
                GalleryApplication.startedActivityCountProperty, new CallbackDispatcher(13, activityCountObserver)));
    }
}
