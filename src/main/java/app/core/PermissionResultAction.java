/*
 * Bundles two callbacks that both ask PermissionManagerImpl to recheck media permissions. Kind 0
 * takes a pair of Integers and rechecks on just one combination of values. Any other kind takes a
 * GalleryApplication and a ListChangeInfo and always rechecks.
 */
package app.core;

import app.event.ListChangeInfo;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.PermissionManagerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;

public final class PermissionResultAction implements Function2 {
    public final PermissionManagerImpl permissionManager;
    /**
     * 0 selects the Integer-pair callback, and any other value selects the application and
     * list-change callback.
     */
    public final int kind;

    public PermissionResultAction(PermissionManagerImpl permissionManagerImpl, int i) {
        this.kind = i;
        this.permissionManager = permissionManagerImpl;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        PermissionManagerImpl permissionManagerImpl = this.permissionManager;
        switch (i) {
            case 0:
                // The casts expect boxed Integers, so any other argument type throws
                // ClassCastException.
                int iIntValue = ((Integer) obj2).intValue();
                int iIntValue2 = ((Integer) obj).intValue();
                // Rechecks only when the second argument is 1 and the first is 0. For example (0,
                // 1) triggers it, while (1, 1) or (0, 0) does not.
                if (iIntValue == 1 && iIntValue2 == 0) {
                    permissionManagerImpl.checkMediaPermissions();
                }
                return Unit.INSTANCE;
            default:
                // Both arguments are only cast and checked, and their values do not change what
                // happens next.
                GalleryApplication galleryApplication = (GalleryApplication) obj;
                ListChangeInfo listChangeInfo = (ListChangeInfo) obj2;
                Preconditions.g(galleryApplication, "<unused var>");
                Preconditions.g(listChangeInfo, "<unused var>");
                permissionManagerImpl.checkMediaPermissions();
                return Unit.INSTANCE;
        }
    }
}
